/*
 * Writes a one-Topic list under the key "list", reads it back through CustomSharedPref, and checks
 * that a key never written returns the exact default object that was passed in.
 */
package com.renlera.yinwan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.renlera.yinwan.bean.Topic;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomSharedPrefTest {

	@Test
	@SuppressWarnings("unchecked")
	public void aStoredListComesBackAndAnAbsentKeyGivesTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<Topic> topics = new ArrayList<Topic>();
		Topic topic = new Topic();
		topic.setAddTime("2026-12-16 10:00:00");
		topic.setContent("楼下的花开了");
		topics.add(topic);

		CustomSharedPref.setData(context, "list", topics);
		// The method's @SuppressWarnings covers this unchecked cast of getData's result.
		List<Topic> back = (List<Topic>) CustomSharedPref.getData(context, "list", new ArrayList<Topic>());

		assertEquals(1, back.size());
		assertEquals("楼下的花开了", back.get(0).getContent());
		List<Topic> none = new ArrayList<Topic>();
		// assertSame rather than assertEquals: the default instance itself must come back, not an
		// equal copy.
		assertSame(none, CustomSharedPref.getData(context, "ADlist", none));
	}
}
