/*
 * Cancels a service order on the server while a loading dialog is shown, then reports the outcome.
 * onPreExecute creates and shows the dialog on the UI thread. doInBackground posts the stored
 * token and the id from the first execute argument to "serve-order/cancel" through BusinessHelper.
 * onPostExecute dismisses the dialog and toasts the server's msg; on success it also tells the
 * handler which list position was cancelled, and on relogin it opens LoginActivity.
 */
package com.renlera.yinwan.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelSerceOrderTask extends
		AsyncTask<String, Void, JSONObject> {

	private Context context;
	private Handler handler;
	Dialog pd;
	/**
	 * Row index supplied by the caller, echoed back as arg1 of the what=2 message so the caller
	 * knows which row was cancelled.
	 */
	private int position;

	public CancelSerceOrderTask(Context context, Handler handler, int position) {
		this.context = context;
		this.handler = handler;
		this.position = position;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.createLoadingDialog(context, "请稍后...");
		pd.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			
			// Token and id are added only when a stored token is non-blank; otherwise the call
			// goes out with an empty parameter list and params[0] is never read.
			if (!StringUtil.isBlank(SharedPrefUtil
					.getToken(context))) {
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil
								.getToken(context)));
				String id = params[0];
				parameters.add(new PostParameter("id", id));
			}
			BusinessHelper helper = new BusinessHelper();
			
			// A SystemException is printed and swallowed, leaving object null, which onPostExecute
			// turns into the server/network error toast.
			object = helper.call("serve-order/cancel", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		// Any exception from dismiss is printed and ignored so the result handling below still
		// runs.
		if (pd != null)
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		try {
			if (result != null) {
				// A missing "status" or "msg" key throws JSONException and ends in the
				// load-failure toast; status values other than the three constants produce no
				// feedback.
				if (result.getInt("status") == Constants.SUCCESS) {// 取消成功
					ToastUtil.showShort(context, result
							.getString("msg"));
					if (handler != null) {
						Message msg = new Message();
						// For example, cancelling the row at position 3 sends what 2 with arg1 3.
						msg.what = 2;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				} else if (result.getInt("status") == Constants.FAIL) {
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
