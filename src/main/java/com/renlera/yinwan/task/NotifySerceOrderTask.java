/*
 * Asks the server to send a reminder for a service order and shows the server's reply as a toast.
 * execute must be given the order id as its first argument. doInBackground posts that id with the
 * access token to serve-order/remind. onPostExecute shows the reply's msg, or 订单提醒失败！ when the
 * reply is null.
 */
package com.renlera.yinwan.task;

import android.content.Context;

import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务订单提醒
 *
 */
public class NotifySerceOrderTask extends AsyncTask<String, Void, JSONObject> {
	private Context context;

	public NotifySerceOrderTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			
			List<PostParameter> parameters = new ArrayList<>();
			// Without a saved token, neither the token nor the id is added, and the request goes
			// out with no parameters.
			if (!StringUtil.isBlank(SharedPrefUtil.getToken(context))) {
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(context)));

				// Read only when a token exists; calling execute with no arguments then throws
				// ArrayIndexOutOfBoundsException.
				String id = params[0];
				parameters.add(new PostParameter("id", id));
			}
			
			BusinessHelper businessHelper = new BusinessHelper();
			object = businessHelper.call("serve-order/remind", parameters);
			return object;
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
				// msg is shown whatever the status, so success and failure look alike; a missing
				// msg key is only logged.
				ToastUtil.showShort(context, result.getString("msg"));
			} else {
				ToastUtil.showShort(context, "订单提醒失败！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
