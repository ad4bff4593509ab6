/*
 * Searches for the charge companies of a payment project in the stored city and hands the list to
 * the handler. doInBackground sends the token, the city id and the project to
 * "jiaofei/charge-company/search". onPostExecute parses "chargeCompanies" into beans and sends
 * what=1 with the list under that key, or sends an empty what=2 on FAIL. JSON errors show a toast
 * instead of sending a message.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.bean.ChargeCompanyBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadChargeCompanyTask extends AsyncTask<String, Void, JSONObject> {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Set once at construction and sent as query.project; the execute arguments are not read.
	 */
	private String project;
			
	public LoadChargeCompanyTask(Context context, Handler handler, String project) {
		this.mContext = context;
		this.mHandler = handler;
		this.project = project;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));	
			parameters.add(new PostParameter("query.cityId", SharedPrefUtil.getcityId(mContext)));
			parameters.add(new PostParameter("query.project", project));
			
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("jiaofei/charge-company/search", parameters);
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
				// Only SUCCESS and FAIL are handled. A RELOGIN or other status, and a null result,
				// produce neither a message nor a toast, so the caller hears nothing in those
				// cases.
				if (result != null && result.getInt("status") == Constants.SUCCESS ) {
					List<ChargeCompanyBean> temp = ChargeCompanyBean.constractList(result.getJSONArray("chargeCompanies"));
					
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("chargeCompanies",
							(Serializable) temp);
					msg.what = 1;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					// what=2 carries no data, only the fact that the search failed.
					mHandler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON errors show a toast but send no handler message.
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
