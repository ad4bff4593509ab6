/*
 * Marks a service order complete on the server and tells a Handler which list row it applied to.
 * execute takes the order id as its first argument. doInBackground sends that id with the access
 * token to serve-order/complete. On SUCCESS, onPostExecute toasts the msg and sends message what 1
 * with arg1 set to the position given to the constructor. FAIL and RELOGIN only toast the msg.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

public class ValueAssessSureTask extends AsyncTask<String, Void, JSONObject> {
	
	private Context context;
	private Handler handler;
	/**
	 * Never sent to the server; it is only echoed back in arg1 of the success message.
	 */
	private int position;

	public ValueAssessSureTask(Context context, Handler handler, int position) {
		super();
		this.context = context;
		this.handler = handler;
		this.position = position;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<>();
			// Without a saved token, params is not read and the request is sent with no
			// parameters.
			if (!StringUtil.isBlank(SharedPrefUtil.getToken(context))) {
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(context)));

				String id = params[0];
				parameters.add(new PostParameter("id", id));
			}
			
			BusinessHelper businessHelper = new BusinessHelper();
			object = businessHelper.call("serve-order/complete", parameters);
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
				if (result.getInt("status") == Constants.SUCCESS) {
					ToastUtil.showShort(context, result.getString("msg"));
					
					Message msg = new Message();
					msg.arg1 = position;
					msg.what = 1;
					handler.sendMessage(msg);
					
				} else if (result.getInt("status") == Constants.FAIL) {
					ToastUtil.showShort(context, result.getString("msg"));
				}  else if (result.getInt("status") == Constants.RELOGIN) {
					ToastUtil.showShort(context, result.getString("msg"));
				}
			} else {
				// A null reply means the call threw SystemException in doInBackground.
				ToastUtil.showShort(context, "服务器异常,请检查网络并重试");
			}
		} catch (JSONException e) {
			ToastUtil.showShort(context, "数据加载失败");
			e.printStackTrace();
		}
	}

}
