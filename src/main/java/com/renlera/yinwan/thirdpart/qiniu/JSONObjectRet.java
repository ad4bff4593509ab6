/*
 * Turns a raw response body into a JSONObject: a null or empty body gives an empty object, any
 * other body is parsed as UTF-8 text, and a parse error goes to onFailure instead of onSuccess.
 */
package com.renlera.yinwan.thirdpart.qiniu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回内容按 JSON 对象解析的回调
 */
public abstract class JSONObjectRet extends CallRet {

	public abstract void onSuccess(JSONObject obj);

	@Override
	public void onSuccess(byte[] body) {
		if (body == null || body.length == 0) {
			onSuccess(new JSONObject());
			return;
		}
		try {
			onSuccess(new JSONObject(new String(body, "UTF-8")));
		} catch (JSONException e) {
			onFailure(e);
		} catch (java.io.UnsupportedEncodingException e) {
			onFailure(e);
		}
	}
}
