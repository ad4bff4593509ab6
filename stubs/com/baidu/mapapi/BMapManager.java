/*
 * Stand-in for Baidu Map's BMapManager (no registry serves it): a type only; the app never creates
 * one.
 */
package com.baidu.mapapi;

public class BMapManager {
}
