/*
 * Base for request helpers: holds the service root URL and an HttpClient, and offers two generic
 * posts that turn a parameter list into an array and parse the reply as JSON.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.internet.HttpClient;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import java.util.List;

import org.json.JSONObject;

public class BusinessHelper {
	public static final String BASE_URL = "https://api.service.example/";
	protected HttpClient httpClient = new HttpClient();

	protected static final String BASE_URL_TWO = "http://192.168.1.147:8080/yinwan-api/";

	public JSONObject call(String model, List<PostParameter> parameters)
			throws SystemException {
		// model is a path under BASE_URL, so "address/mine" becomes BASE_URL +
		// "address/mine.json?from=android"; the from marker rides in the query string.
		return httpClient.post(
				BASE_URL + model + ".json?from=android",
				parameters.toArray(new PostParameter[parameters.size()]))
				.asJSONObject();
	}

	public JSONObject mobile(String BaseMobile, List<PostParameter> parameters)
			throws SystemException {
		// Posts to the full URL given, without joining it to BASE_URL.
		return httpClient.post(BaseMobile,
				parameters.toArray(new PostParameter[parameters.size()]))
				.asJSONObject();
	}
}
