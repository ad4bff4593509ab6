/*
 * Callback that gives an implementer an EMMessage with its position, id and send/group flags.
 */
package com.renlera.yinwan.Interface;

import com.easemob.chat.EMMessage;

public interface MessageInterface {
	public abstract void onLongClick(EMMessage msg,int position,String msgid,boolean isSend,boolean isGroup);
}
