/*
 * Callbacks reporting bytes uploaded against the total, and any exception that ends the work.
 */
package com.renlera.yinwan.qiniu;

public interface IOnProcess {
	public abstract void onProcess(long uploadBytes, long totalBytes);

	public abstract void onFailure(Exception error);
}
