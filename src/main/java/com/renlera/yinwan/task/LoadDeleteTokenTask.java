/*
 * Sends the given access token to "user/deleteToken" on logout and ignores the reply. onPreExecute
 * is empty and onPostExecute only calls super, so a failed request is only printed.
 */
package com.renlera.yinwan.task;

import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 退出登陆删除token
 */
public class LoadDeleteTokenTask extends AsyncTask<String, Void, JSONObject> {

	private String accessToken;
	
	public LoadDeleteTokenTask(String accessToken) {
		// The token comes from the caller rather than from SharedPrefUtil, and the execute
		// arguments are not read.
		this.accessToken = accessToken;
	}
	@Override
	public void onPreExecute() {
	}
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("accessToken", accessToken));
			
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("user/deleteToken", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
	}
}
