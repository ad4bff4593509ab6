/*
 * Abstract upload callback. Subclasses must supply onSuccess, which receives the raw response
 * bytes, and onFailure. The progress, init and pause hooks default to no-ops.
 */
package com.renlera.yinwan.thirdpart.qiniu;

public abstract class CallRet implements IOnProcess {
	public abstract void      onSuccess(byte[] response);

	@Override
	public abstract void      onFailure(Exception ex);

	@Override
	public void     onProcess(long current, long total) {}

	public void     onInit(int nextFragmentOffset) {}

	public void     onPause(Object context) {}
}
