/*
 * Fetches a shop's product list in the background and refreshes a list view with it.
 * doInBackground sends the shop id, sort order and desc value to the product/search call and
 * returns the JSON reply, or null after a SystemException. onPostExecute, on the UI thread,
 * replaces the contents of the list passed in when status equals Constants.SUCCESS, resizes the
 * ListView to fit and notifies the adapter. A JSON or SystemException while parsing shows a toast
 * instead.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.renlera.yinwan.adapter.ShopFarelistAdapter;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadProductSearchTask extends
		AsyncTask<String, Void, JSONObject> {
	Context mContext = null;
	List<ProductBean> productList = new ArrayList<ProductBean>();
	ShopFarelistAdapter shopFarelistAdapter = null;
	ListView lvFareList;

	/**
	 * Keeps references, not copies, so the caller sees results written into productList.
	 */
	public LoadProductSearchTask(Context context,
			List<ProductBean> productList, ShopFarelistAdapter shopFarelistAdapter , ListView lvFareList) {
		super();
		this.mContext = context;
		this.productList = productList;
		this.shopFarelistAdapter = shopFarelistAdapter;
		this.lvFareList = lvFareList;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject obj = null;
		try {
			List<PostParameter> para = new ArrayList<PostParameter>();
			para.add(new PostParameter("query.shopId", params[0]));
			para.add(new PostParameter("query.order", params[1]));
			para.add(new PostParameter("query.desc", params[2]));

			BusinessHelper helper = new BusinessHelper();
			obj = helper.call("product/search", para);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	protected void onPostExecute(JSONObject jobj) {
		super.onPostExecute(jobj);
		// A null reply, from a failed call, leaves the list and view untouched.
		if (jobj != null) {
			try {
				if (jobj.getInt("status") == Constants.SUCCESS) {
					List<ProductBean> temp = ProductBean.constractList(jobj
							.getJSONArray("products"));
					if(!productList.isEmpty()){
						productList.clear();
					}
					productList.addAll(temp);
					ViewGroup.LayoutParams params = Utils.getListViewHeight(
							shopFarelistAdapter, lvFareList);
					lvFareList.setLayoutParams(params);
					shopFarelistAdapter.notifyDataSetChanged();
				} else if (jobj.getInt("status") == 2) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
