/*
 * Sends a remind request for the order id given at construction to "order/remind" with the stored
 * access token, and shows a loading dialog while it runs. The dialog is the caller's when one is
 * passed in, or else it is created in onPreExecute. onPostExecute dismisses it before reading the
 * result. SUCCESS and FAIL each show a short toast, RELOGIN opens LoginActivity without a message,
 * and a null result shows nothing.
 */
package com.renlera.yinwan.task;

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

public class LoadRemindTask extends AsyncTask<String, Void, JSONObject> {

	private Context mContext;
	private Dialog pd;
	private String id;

	public LoadRemindTask(Context context, String id, Dialog pd) {
		this.mContext = context;
		this.id = id;
		// A null dialog is allowed; onPreExecute creates one before show is called.
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		if (pd == null) {
			pd = ProgressDialog.createLoadingDialog(mContext, "提醒发货...");
		}
		pd.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("accessToken", SharedPrefUtil
					.getToken(mContext)));
			// Sent unchanged as the "id" parameter.
			parameters.add(new PostParameter("id", id));
			BusinessHelper bsHelper = new BusinessHelper();
			result = bsHelper.call("order/remind", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Dismissed first, so the dialog closes on every outcome, including a JSONException.
		if (pd != null) {
			pd.dismiss();
		}
		try {
			// A null result falls through with no toast; the only visible effect is the closed
			// dialog.
			if (result != null) {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					Toast.makeText(mContext, "提醒成功", Toast.LENGTH_SHORT).show();
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					Toast.makeText(mContext, result.getString("msg"),
							Toast.LENGTH_SHORT).show();
				} else if (result.getInt("status") == Constants.RELOGIN) {
					// Unlike the FAIL branch, no msg is shown before the login screen opens.
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}

}
