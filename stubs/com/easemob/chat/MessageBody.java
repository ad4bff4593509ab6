/*
 * Replacement for Easemob chat SDK 2.x's MessageBody (no registry serves it): the content of an
 * EMMessage.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
