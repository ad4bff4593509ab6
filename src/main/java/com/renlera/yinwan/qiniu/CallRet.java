/*
 * Upload result callback whose init, progress and pause hooks do nothing by default; subclasses
 * supply only onSuccess and onFailure.
 */
package com.renlera.yinwan.qiniu;

/**
 * 用于回调表单提交执行结果（成功或失败）
 */
public abstract class CallRet implements IOnProcess {
	public void onInit(int statusCode) {

	}

	@Override
	public void onProcess(long current, long total) {

	}

	public void onPause(Object tag) {

	}

	public abstract void onSuccess(byte[] data);

	@Override
	public abstract void onFailure(Exception ex);
}
