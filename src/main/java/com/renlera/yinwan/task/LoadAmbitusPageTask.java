/*
 * Loads the data for the surroundings page, a list of categories and a list of homes for the
 * stored location, and hands each list to the handler as its own message. doInBackground posts the
 * location id directly through HttpClient to the homepage/shop endpoint instead of going through
 * BusinessHelper. onPostExecute runs on the UI thread and parses the two JSON arrays into beans. A
 * null result, a parse error or a relogin status ends in a toast instead of a message.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.bean.CategorySimpleBean;
import com.renlera.yinwan.bean.HomepageBean;
import com.renlera.yinwan.internet.HttpClient;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取周边页面数据
 */
public class LoadAmbitusPageTask extends AsyncTask<String, Void, JSONObject> {

	private Context mContext;
	private Handler mHandler;

	public LoadAmbitusPageTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			
			// The only parameter is query.locationId from shared preferences; no access token is
			// sent and the execute arguments are not read.
			parameters.add(new PostParameter("query.locationId", SharedPrefUtil
					.getLocationId(mContext)));
			
			HttpClient httpClient = new HttpClient();
			String BASE_URL = "http://api.app.example/";
			// A SystemException here leaves object null, which onPostExecute reports with the
			// load-failure toast.
			object = httpClient.post(BASE_URL + "homepage/shop.json?from=android",
					parameters.toArray(new PostParameter[parameters.size()])).asJSONObject();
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
						if (result != null
								&& result.getInt("status") == Constants.SUCCESS) {
							// Categories go out first as what=1 under key "categories", then homes
							// as what=2 under "homes". If "homes" is missing, the JSONException is
							// raised after the first message has already been sent, so the handler
							// can receive categories without homes.
							List<CategorySimpleBean> temp = CategorySimpleBean.constractList(result.getJSONArray("categories"));
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putSerializable("categories", (Serializable) temp);
							msg.setData(bundle);
							msg.what = 1;
							mHandler.sendMessage(msg);
							
							List<HomepageBean> tempHome = HomepageBean.constractList(result.getJSONArray("homes"));
							Message msg1 = new Message();
							Bundle bd = new Bundle();
							bd.putSerializable("homes", (Serializable) tempHome);
							msg1.setData(bd);
							msg1.what = 2;
							mHandler.sendMessage(msg1);
						} else if (result != null
								&& result.getInt("status") == Constants.FAIL) {
						} else if (result.getInt("status") == Constants.RELOGIN) {
							// A FAIL status sends nothing and shows nothing; RELOGIN only toasts
							// the server's msg and does not open a login screen.
							Toast.makeText(mContext, result.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG)
								.show();
					} catch (SystemException e) {
						// Both exception paths show the same long toast and send no handler
						// message, so the caller receives neither list.
						e.printStackTrace();
						Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG)
							.show();
				}
			}
	
}
