/*
 * Uploads a three-byte temporary file through IO.putFile against a stub server, then checks the
 * request's host and form fields and the key read from the server's JSON answer. The callbacks
 * hand their result back through a one-element array, and any failure is rethrown as an
 * AssertionError.
 */
package com.renlera.yinwan.thirdpart.qiniu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IOTest {

	@Test
	public void aFileIsUploadedWithItsTokenKeyAndParams() throws Exception {
		StubServer server = StubServer.start();
		File file = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		PutExtras extra = new PutExtras();
		extra.params = new HashMap<String, String>();
		extra.params.put("x:from", "android");
		// A one-element array, because the anonymous callback may only capture effectively final
		// locals but still has to hand its result out.
		final JSONObject[] answer = new JSONObject[1];

		IO.putFile(RuntimeEnvironment.getApplication(), "token-1", "avatar.jpg", Uri.fromFile(file), extra,
				new JSONObjectRet() {
					@Override
					public void onSuccess(JSONObject obj) {
						answer[0] = obj;
					}

					@Override
					public void onFailure(Exception ex) {
						throw new AssertionError(ex);
					}
				});
		// Polls at most 50 times, 100 ms apart (about 5 s), idling the paused main looper on each
		// pass so that callbacks posted there can run; if no answer comes, answer[0] stays null
		// and the last assertion throws.
		for (int i = 0; i < 50 && answer[0] == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The most recent request the stub recorded for the root path.
		StubServer.Request sent = server.last("/");
		assertEquals("up.qiniu.com", sent.host);
		assertEquals("token-1", sent.fields.get("token"));
		assertEquals("avatar.jpg", sent.fields.get("key"));
		assertEquals("android", sent.fields.get("x:from"));
		assertEquals("upload/20261216080000.png", answer[0].getString("key"));
	}
}
