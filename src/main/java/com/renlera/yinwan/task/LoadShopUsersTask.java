/*
 * Looks up the users linked to a shop and starts a chat with them. doInBackground posts the shop
 * id to user-shop/search, and onPostExecute picks the path from the size of the userShops list.
 * One user opens a one-to-one ChatActivity. Two or more are handed to LoadShopGroupTask, which
 * creates a group and opens it. An empty list does nothing.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;

import com.renlera.yinwan.bean.UserShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadShopUsersTask extends AsyncTask<String, Void, JSONObject> {
	private Context mContext;
	private String shopId = "";
	/**
	 * Used only as the group image passed on to LoadShopGroupTask.
	 */
	private String groupHead = "";

	public LoadShopUsersTask(Context context, String shopid,String groupHead) {
		mContext = context;
		this.shopId = shopid;
		this.groupHead = groupHead;
	}

	@Override
	protected JSONObject doInBackground(String... arg0) {
		JSONObject object = null;
		try {
			List<PostParameter> postParametres = new ArrayList<PostParameter>();
			postParametres.add(new PostParameter("query.shopId", shopId));
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("user-shop/search", postParametres);
			return object;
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
				if ((result != null) && (result.getInt("status") == Constants.SUCCESS)) {
					List<UserShopBean> userShop = UserShopBean
							.constractList(result.getJSONArray("userShops"));
					if (userShop.size()==1) {
						Intent cintent = new Intent(mContext, ChatActivity.class);
						// Concatenating with "" makes each extra a String; a null value becomes
						// the text "null".
						cintent.putExtra("userId", ""+
								userShop.get(0).getUser().getEasemobId());
						cintent.putExtra("nickName", ""+
								userShop.get(0).getUser().getNickname());
						cintent.putExtra("photo", ""+
								userShop.get(0).getUser().getPhoto());
						cintent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
						mContext.startActivity(cintent);
					}else if (userShop.size()>1) {
						String userIds="";
						// The group request uses getId, not the Easemob id used in the single
						// case, and keeps a trailing comma: users 3 and 7 give "3,7,".
						for (int i = 0; i < userShop.size(); i++) {
							userIds+=userShop.get(i).getUser().getId()+",";
						}
						// The group name joins the first user's nickname and shop name with no
						// separator.
						new LoadShopGroupTask(mContext, userIds, groupHead, userShop.get(0).getUser().getNickname()+userShop.get(0).getShop().getName())
						.execute();
					}

				}else if ((result != null) && (result.getInt("status") == Constants.FAIL)) {
					ToastUtil.showShort(mContext, result.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showShort(mContext, "数据解析错误");
			}catch (Exception e) {
				ToastUtil.showShort(mContext, "数据加载失败");
			}
		}else {
			ToastUtil.showShort(mContext, "服务器异常");
		}
	}
}
