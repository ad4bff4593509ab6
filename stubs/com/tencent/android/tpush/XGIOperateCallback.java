/*
 * Stand-in for XG push's XGIOperateCallback (no registry serves it): the result of a push
 * operation such as registration (data is the device token).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
