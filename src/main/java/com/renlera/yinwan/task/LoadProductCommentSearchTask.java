/*
 * Fetches product comments for the shop id passed as execute's first argument from
 * "product-comment/search" and writes them into the caller's list in place, so the adapter bound
 * to that list shows them. After refilling the list it resizes the ListView and tells the Handler
 * with empty message 1 when totalPage is above 1, or 0 otherwise. It then notifies the adapter. A
 * FAIL status sends empty message 2, and a null result or a JSON or SystemException shows a long
 * toast.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.renlera.yinwan.adapter.ShopCommentAdapter;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadProductCommentSearchTask extends AsyncTask<String, Void, JSONObject> {

	Context mContext = null;
	/**
	 * The constructor replaces this initial list with the caller's, so the list the adapter uses
	 * is the one changed in onPostExecute.
	 */
	List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();
	ShopCommentAdapter shopCommentAdapter = null;
	ListView lvCommentList;
	Handler myhHandler;

	public LoadProductCommentSearchTask(Handler handle, Context context,
			List<ProductCommentsBean> commentList,
			ShopCommentAdapter shopCommentAdapter,
			ListView lvCommentList) {
		mContext = context;
		this.commentList = commentList;
		this.shopCommentAdapter = shopCommentAdapter;
		this.lvCommentList = lvCommentList;
		this.myhHandler = handle;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			// execute must be given at least one argument; with none, params[0] throws
			// ArrayIndexOutOfBoundsException on the background thread.
			parameters.add(new PostParameter("query.shopId", params[0]));
			BusinessHelper bsHelper = new BusinessHelper();
			result = bsHelper.call("product-comment/search", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			if (result != null) {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					List<ProductCommentsBean> temp = ProductCommentsBean
							.constractList(result
									.getJSONArray("productComments"));
					// The list is cleared before addAll, so each search replaces the previous
					// results instead of appending to them.
					if (!commentList.isEmpty()) {
						commentList.clear();
					}
					commentList.addAll(temp);
					// 重新计算listview的高度
					ViewGroup.LayoutParams params = Utils.getListViewHeight(
							shopCommentAdapter,
							lvCommentList);
					if(!StringUtil.isBlank(params + "")){
						lvCommentList.setLayoutParams(params);
					}
					
					// For example, totalPage 3 sends message 1 and totalPage 1 sends 0; a missing
					// totalPage throws JSONException after the list has already been refilled.
					if(result.getInt("totalPage") > 1){
						myhHandler.sendEmptyMessage(1);
					}else{
						myhHandler.sendEmptyMessage(0);
					}
					
					// The adapter is notified last, on the UI thread, after the shared list has
					// been changed.
					shopCommentAdapter.notifyDataSetChanged();
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					myhHandler.sendEmptyMessage(2);
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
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
