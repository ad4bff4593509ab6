/*
 * Drives BusinessHelper.call against the stub server. One test checks that each PostParameter
 * reaches the server as a form field in string form, next to a "from" field, and that the reply
 * comes back as JSON; the other checks that an unmapped endpoint answers status 0.
 */
package com.renlera.yinwan.util;

import static org.junit.Assert.assertEquals;

import com.renlera.yinwan.internet.PostParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class BusinessHelperTest {

	@Test
	public void callPostsFieldsAndReturnsTheAnswer() throws Exception {
		StubServer server = StubServer.start();
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("user.username", "13800138000"));
		// Spaces, '&' and '=' must reach the server unchanged, so the body has to be form-encoded
		// on the way out.
		params.add(new PostParameter("user.password", "密码 & =1"));
		// The cast picks the String overload for a null value, and the server is expected to see
		// an empty string.
		params.add(new PostParameter("user.deviceToken", (String) null));
		params.add(new PostParameter("query.begin", 2));
		params.add(new PostParameter("query.desc", true));

		// The endpoint "user/login" is expected to arrive at the path /user/login.json.
		JSONObject result = new BusinessHelper().call("user/login", params);

		assertEquals(1, result.getInt("status"));
		assertEquals("token-1001", result.getJSONObject("accessToken").getString("accessToken"));
		StubServer.Request sent = server.last("/user/login.json");
		assertEquals("api.service.example", sent.host);
		assertEquals("android", sent.fields.get("from"));
		assertEquals("密码 & =1", sent.fields.get("user.password"));
		assertEquals("", sent.fields.get("user.deviceToken"));
		assertEquals("2", sent.fields.get("query.begin"));
		assertEquals("true", sent.fields.get("query.desc"));
	}

	@Test
	public void unknownEndpointAnswersStatusZero() throws Exception {
		// The returned server is not needed; starting it gives the call something to answer with.
		StubServer.start();
		JSONObject result = new BusinessHelper().call("no/such", new ArrayList<PostParameter>());
		assertEquals(0, result.getInt("status"));
	}
}
