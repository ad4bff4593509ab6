/*
 * Wraps account calls: profile and photo updates, category version lookup, card registration,
 * password recovery and point history. Each method posts through the inherited httpClient and
 * returns the reply as a JSONObject. Only the profile and card calls send an accessToken; the
 * recovery, version and point calls work without one.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class UserHelper extends BusinessHelper {

	// 更新头像
	public JSONObject updatePhoto(String accessToken, String photo)
			throws SystemException {
		// Shares the user/update endpoint with update but sends only user.photo.
		return httpClient
				.post("http://api.shop.example/user/update.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("user.photo", photo) })
				.asJSONObject();
	}

	/**
	 * Sends every profile field as a string, male included, with no client-side checks.
	 */
	public JSONObject update(String accessToken, String nickname, String male,
			String age, String intro) throws SystemException {
		return httpClient
				.post("http://api.shop.example/user/update.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("user.nickname", nickname),
								new PostParameter("user.male", male),
								new PostParameter("user.age", age),
								new PostParameter("user.intro", intro) })
				.asJSONObject();
	}

	// 商品分类版本

	public JSONObject version() throws SystemException {
		// Uses the post overload that takes no parameters, since the version lookup needs none.
		return httpClient.post("http://api.shop.example/category/version.json")
				.asJSONObject();
	}

	/**
	 * Registers a card; company and location are referenced by nested id keys.
	 */
	public JSONObject cardSave(String accessToken, String name, String mobile,
			String idCard, String companyid, String locationid, String address)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/card/save.json", new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("card.name", name),
						new PostParameter("card.mobile", mobile),
						new PostParameter("card.idCard", idCard),
						new PostParameter("card.company.id", companyid),
						new PostParameter("card.location.id", locationid),
						new PostParameter("card.address", address) })
				.asJSONObject();
	}

	// 忘记密码
	public JSONObject forget(String username) throws SystemException {
		// Starts password recovery with just the username.
		return httpClient
				.post("http://api.shop.example/forget-password/user.json",
						new PostParameter[] { new PostParameter("username",
								username) })
				.asJSONObject();
	}

	// 设置新密码
	public JSONObject newPassword(String code, String password,
			String confirmPassword) throws SystemException {
		// Sends password and confirmPassword as given; no comparison of the two happens before the
		// request.
		return httpClient
				.post("http://api.shop.example/forget-password/password.json",
						new PostParameter[] { new PostParameter("code", code),
								new PostParameter("password", password),
								new PostParameter("confirmPassword",
										confirmPassword) })
				.asJSONObject();
	}

	/**
	 * Lists point records for one card, paged by begin, without a token.
	 */
	public JSONObject point(String cardId, int begin) throws SystemException {
		return httpClient
				.post("http://api.shop.example/point/mine.json",
						new PostParameter[] {
								new PostParameter("query.cardId", cardId),
								new PostParameter("query.begin", begin) })
				.asJSONObject();
	}
}
