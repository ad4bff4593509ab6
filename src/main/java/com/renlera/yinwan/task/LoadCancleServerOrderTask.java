/*
 * Cancels a service order by the id in the first execute argument and signals success to the
 * handler with an empty message 1. It sends the same request as CancelSerceOrderTask, token and id
 * to "serve-order/cancel" only when a token is stored, but shows no progress dialog and returns no
 * row position. onPostExecute toasts the server's msg for success, failure and relogin, opens
 * LoginActivity on relogin, and shows a network-error toast when the result is null.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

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

public class LoadCancleServerOrderTask extends
		AsyncTask<String, Void, JSONObject> {

	private Context context;
	private Handler handler;

	public LoadCancleServerOrderTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			
			// When the stored token is blank, the parameter list stays empty and params[0] is not
			// read.
			if (!StringUtil.isBlank(SharedPrefUtil
					.getToken(context))) {
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil
								.getToken(context)));
				String id = params[0];
				parameters.add(new PostParameter("id", id));
			}
			BusinessHelper helper = new BusinessHelper();
			
			// A SystemException leaves object null, which produces the server/network error toast
			// below.
			object = helper.call("serve-order/cancel", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		try {
			if (result != null) {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {// 取消成功
					// The success message is sent before the toast, so if getString("msg") then
					// throws, the handler has already been told about the success and the
					// load-failure toast appears as well.
					handler.sendEmptyMessage(1);
					ToastUtil.showShort(context, result
							.getString("msg"));
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					ToastUtil.showShort(context, result
							.getString("msg"));
				} else if (result.getInt("status") == Constants.RELOGIN) {
					ToastUtil.showShort(context, result
							.getString("msg"));
					context.startActivity(new Intent(
							context, LoginActivity.class));
				}
			} else {
				// result为null
				ToastUtil.showShort(context, "服务器异常,请检查网络并重试");
			}
		} catch (JSONException e) {
			ToastUtil.showShort(context, "数据加载失败");
			e.printStackTrace();
		}
	}

}
