/*
 * Sends HTTP POST requests through its own HttpClient and parses each response as JSON. call
 * builds the URL from BASE_URL and a model name, mobile posts to a URL supplied by the caller, and
 * qiniuToken and qiniuKey post no parameters to two fixed endpoints. Failures surface as
 * SystemException.
 */
package com.renlera.yinwan.util;

import com.renlera.yinwan.internet.HttpClient;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import java.util.List;

import org.json.JSONObject;

public class BusinessHelper {

	protected HttpClient httpClient;

	public BusinessHelper() {
		httpClient = new HttpClient();
	}

	public static final String BASE_URL = "http://api.service.example/";

	public JSONObject call(String model, List<PostParameter> paramList)
			throws SystemException {
		// The URL is BASE_URL + model + ".json?from=android"; for example, model "user/info" gives
		// BASE_URL followed by "user/info.json?from=android". paramList must not be null, because
		// toArray is called on it directly.
		return httpClient
				.post(BASE_URL + model + ".json?from=android",
						paramList.toArray(new PostParameter[paramList.size()]))
				.asJSONObject();
	}
	
	public JSONObject mobile(String BaseMobile, List<PostParameter> paramList)
			throws SystemException {
		// BaseMobile is used as the complete URL, with nothing prepended and no query string
		// added.
		return httpClient
				.post(BaseMobile,
						paramList.toArray(new PostParameter[paramList.size()]))
				.asJSONObject();
	}
	
	public JSONObject qiniuToken() throws SystemException {
		return httpClient.post(BASE_URL + "qiniu/uptoken.json", new PostParameter[] {}).asJSONObject();
	}

	public JSONObject qiniuKey() throws SystemException {
		return httpClient.post(BASE_URL + "qiniu/key.json", new PostParameter[] {}).asJSONObject();
	}
}
