/*
 * Stand-in for Umeng's UpdateResponse (no registry serves it): the description of a new version.
 */
package com.umeng.update;

public class UpdateResponse {
}
