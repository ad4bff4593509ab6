/*
 * Pairs a UserBean with a ShopBean. It builds lists of such pairs from an org.json array by
 * turning each element back into text and handing that text to GsonUtil with a TypeToken for
 * UserShopBean.
 */
package com.renlera.yinwan.bean;

import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserShopBean implements Serializable {

	private static final long serialVersionUID = 1L;
	UserBean user;
	ShopBean shop;
	
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}
	public ShopBean getShop() {
		return shop;
	}
	public void setShop(ShopBean shop) {
		this.shop = shop;
	}
	
	public static List<UserShopBean> constractList(JSONArray jsonArray) throws SystemException {
		try {
			List<UserShopBean> list = new ArrayList<UserShopBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// The anonymous TypeToken subclass keeps the full target type at runtime. The cast
				// assumes GsonUtil returns a UserShopBean. A non-object element raises
				// JSONException, which becomes a SystemException.
				UserShopBean userShopBean = (UserShopBean) GsonUtil
						.transferByStr(jsonArray.getJSONObject(i).toString(),
								new TypeToken<UserShopBean>() {
								}.getType());
				list.add(userShopBean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}
}
