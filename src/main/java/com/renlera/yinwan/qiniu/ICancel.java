/*
 * Cancellation contract; the flag says whether running work may be interrupted.
 */
package com.renlera.yinwan.qiniu;

public interface ICancel {
	boolean cancel(boolean mayInterruptIfRunning);
}
