/*
 * Single-method contract for cancelling an operation; it returns a boolean.
 */
package com.renlera.yinwan.thirdpart.qiniu;

public interface ICancel {
	public boolean         cancel(boolean cancel);
}
