/*
 * Cancels an order with a reason text while a loading dialog is shown, and closes the hosting
 * screen on success. The class extends the platform AsyncTask. onPreExecute shows the caller's
 * dialog or a new one, doInBackground posts the token, id and content to "order/cancel", and
 * onPostExecute dismisses the dialog and branches on the status. mContext must be an Activity,
 * because the success path casts it in order to finish it.
 */
package com.renlera.yinwan.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.renlera.yinwan.util.base.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单
 */
public class LoadCancelOrderTask extends AsyncTask<String, Void, JSONObject> {
	private Context mContext;
	private String id;
	private String accessToken;
	private String content;
	/**
	 * Optional dialog from the caller; when it is null, onPreExecute creates a loading dialog, so
	 * pd is always shown here and later dismissed by this task.
	 */
	private Dialog pd;

	public LoadCancelOrderTask(Context mContext, String accessToken, String id, String content, Dialog pd) {
		this.mContext = mContext;
		this.accessToken = accessToken;
		this.id = id;
		this.content = content;
		this.pd = pd;
	}
	
	@Override
	protected void onPreExecute() {
		if (pd == null) 
			pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
		pd.show();
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			// Unlike the service-order tasks, all three parameters are sent even when the stored
			// token is blank.
			parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(mContext)));
			parameters.add(new PostParameter("id",id));
			parameters.add(new PostParameter("content", content));
			
			BusinessHelper helper = new BusinessHelper();
			// A SystemException leaves object null; onPostExecute then only dismisses the dialog,
			// because the null case has no else branch and shows no toast.
			object = helper.call("order/cancel", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (pd != null)
		pd.dismiss();
		try {
			if (result != null) {
				
				// On success the server's msg is toasted and the Activity is finished. FAIL only
				// toasts, RELOGIN opens LoginActivity without a toast, and any other status does
				// nothing.
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					((Activity)mContext).finish();
				} else if (result != null && result.getInt("status") == Constants.FAIL) {	
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
				}else if (result.getInt("status") == Constants.RELOGIN) {
					mContext.startActivity(new Intent(mContext,LoginActivity.class));
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Reached when "status" or "msg" is missing from the reply.
			Toast.makeText(mContext, "数据加载失败.", Toast.LENGTH_SHORT).show();

		}

	}
}
