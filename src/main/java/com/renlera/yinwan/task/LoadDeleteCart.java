/*
 * Removes one item from the shopping cart and tells the handler which row to drop. doInBackground
 * posts the token and the item id from params[0] to "cart/delete" when a token is stored.
 * onPostExecute sends what=7 with the row position on success, and sends what=8 on FAIL, RELOGIN,
 * a JSON error or a null result, which the caller uses to close its request dialog. An
 * unrecognised status sends nothing. RELOGIN also toasts the server's msg and opens LoginActivity.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从购物车中删除某项
 */
public class LoadDeleteCart extends AsyncTask<String, Void, JSONObject> {

	private Context context;

	private Handler mHandler;
	/**
	 * Adapter row index from the caller, returned under the bundle key "position" rather than in
	 * arg1.
	 */
	private int mPosition;

	public LoadDeleteCart(Context context, Handler handler, int position) {
		this.context = context;
		mHandler = handler;
		mPosition = position;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			// When the stored token is blank, the parameter list stays empty and params[0] is not
			// read.
			if (!StringUtil.isBlank(SharedPrefUtil.getToken(context))) {
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(context)));
				parameters.add(new PostParameter("id", params[0]));
			}
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("cart/delete", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (result != null) {
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {

					ToastUtil.showShort(context, result.getString("msg"));
					
					
					// For example, deleting the row at position 2 sends what 7 with a Bundle
					// holding position 2, after the success toast.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("position", mPosition);
					msg.what = 7;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					
				} else if (result != null && result.getInt("status") == Constants.FAIL) {	
					// Message 8 is sent before the toast, so the caller's dialog is closed even if
					// "msg" is missing and the toast call throws.
					mHandler.sendEmptyMessage(8);
					// 提示删除失败，直接提示后台返回的msg
					ToastUtil.showShort(context, result.getString("msg"));
				}else if (result.getInt("status") == Constants.RELOGIN) {
					// 提示您的登陆信息已经过期，请重新登陆。
					ToastUtil.showShort(context, result.getString("msg"));
					// 发消息更新取消网络请求弹框
					mHandler.sendEmptyMessage(8);
					context.startActivity(new Intent(context,
							LoginActivity.class)); 
				}
				
			} catch (JSONException e) {
				// The JSON-error path closes the caller's dialog but shows no toast.
				mHandler.sendEmptyMessage(8);
				e.printStackTrace();
			}
		} else {
			// 发消息更新取消网络请求弹框
			mHandler.sendEmptyMessage(8);
		}
	}
}
