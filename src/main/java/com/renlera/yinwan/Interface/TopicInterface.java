/*
 * Single-method callback that passes an implementer a Topic and its integer position.
 */
package com.renlera.yinwan.Interface;

import com.renlera.yinwan.bean.Topic;

public interface TopicInterface {
	public abstract void onLongClick(Topic topic,int position);
}
