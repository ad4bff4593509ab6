/*
 * Loads one shop's product categories from "product-category/list" and passes the parsed list to
 * the caller's Handler as message 4659. The list travels in msg.obj rather than in a Bundle. It is
 * also kept in categoryList. A FAIL status shows the server's msg in a long toast. A null result,
 * a JSONException or a SystemException only prints a stack trace and leaves the UI unchanged.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.bean.ProductCategorieBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadShopCategoryTask extends AsyncTask<String, Void, JSONObject>{
	private Context mContext;
	private Handler mHandler;
	//商家id
	private String shopId;
	/**
	 * Null until a successful response has been parsed.
	 */
	private List<ProductCategorieBean> categoryList;

	public LoadShopCategoryTask(Context context,String shopId,Handler mHandler) {
		this.mContext = context;
		this.shopId=shopId;
		this.mHandler=mHandler;
	}

	@Override
	protected JSONObject doInBackground(String... arg0) {
		JSONObject result = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("query.shopId", shopId));
			BusinessHelper bsHelper = new BusinessHelper();
			result = bsHelper.call("product-category/list", parameters);
		} catch (SystemException e) {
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
					this.categoryList = ProductCategorieBean
							.constractList(result
									.getJSONArray("productCategories"));
					
					Message msg=new Message();
					msg.what=4659;
					// msg.obj carries the list reference itself, so the handler and categoryList
					// share one list object and nothing is serialized.
					msg.obj=categoryList;
					mHandler.sendMessage(msg);
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					// Any status other than SUCCESS or FAIL is ignored without a message.
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}
}
