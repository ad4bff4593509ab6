/*
 * Fetches homepage data for the location id stored in shared preferences and sends it to the
 * caller's Handler as three separate messages. doInBackground builds the single parameter and
 * calls "homepage/list" off the UI thread. onPostExecute runs on the UI thread, parses the topic,
 * groupon and homes parts, and posts them with what codes 4, 2 and 3, in that order. A null
 * result, or a JSONException or SystemException while reading it, ends in a long toast instead of
 * messages.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.bean.HomeGroupBean;
import com.renlera.yinwan.bean.HomeTopicBean;
import com.renlera.yinwan.bean.HomepageBean;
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

public class LoadHomepageListTask extends AsyncTask<String, Void, JSONObject> {


	private Context mContext;
	private Handler mHandler;

	public LoadHomepageListTask(Context context, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			// The location id is read from shared preferences each time the task runs, on the
			// background thread.
			parameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));
			BusinessHelper bsHelper = new BusinessHelper();
			result = bsHelper.call("homepage/list", parameters);
		} catch (SystemException e) {
			// A failed call leaves result null, which onPostExecute turns into the failure toast.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					// Fastjson's JSONObject is written fully qualified because org.json.JSONObject
					// is already imported; "topic" is read as a string and bound to HomeTopicBean.
					HomeTopicBean	 homeTopic= com.alibaba.fastjson.JSONObject.parseObject(result.getString("topic"),HomeTopicBean.class);
					Message msg=new Message();
					msg.what=4;
					Bundle bundle=new Bundle();
					bundle.putSerializable("topic", homeTopic);
					msg.setData(bundle);
					// Messages are sent as each part is parsed, so if groupon or homes throws
					// later, the topic message is already queued.
					mHandler.sendMessage(msg);
					HomeGroupBean homegroup = com.alibaba.fastjson.JSONObject.parseObject(result.getString("groupon"),HomeGroupBean.class);
					Message msgGroup=new Message();
					Bundle bundle2=new Bundle();
					msgGroup.what=2;
					bundle2.putSerializable("groupon", homegroup);
					msgGroup.setData(bundle2);
					mHandler.sendMessage(msgGroup);
					List<HomepageBean> tempHome = HomepageBean.constractList(result.getJSONArray("homes"));
					Message msg1 = new Message();
					Bundle bd=new Bundle();
					// The cast requires the list returned by constractList to be Serializable; any
					// other list type would throw ClassCastException here.
					bd.putSerializable("homes", (Serializable)tempHome);
					msg1.setData(bd);
					msg1.what = 3;
					mHandler.sendMessage(msg1);
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
		}
	}
}
