/*
 * Callback pair that reports a failure, or progress as current out of total.
 */
package com.renlera.yinwan.thirdpart.qiniu;

public interface IOnProcess {
	void            onFailure(Exception ex);
	void            onProcess(long current, long total);
}
