/*
 * Single-method callback that passes an implementer the UserBean tied to a click.
 */
package com.renlera.yinwan.Interface;

import com.renlera.yinwan.bean.UserBean;

public interface HeadViewOnClickListener {
	public abstract void headViewOnClick(UserBean user);
}
