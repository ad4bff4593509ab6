/*
 * Sends a "shop/call" request carrying the shop id given at construction, then ignores the reply:
 * onPostExecute only calls super, and a failed request is only printed.
 */
package com.renlera.yinwan.task;

import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadCallShopTask extends AsyncTask<String, Void, JSONObject> {

	/**
	 * Set once in the constructor; the execute arguments are not read.
	 */
	private String shopId = "";
	
	public LoadCallShopTask(String shopid) {
		shopId = shopid; 
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("id", shopId));
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("shop/call", parameters);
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
