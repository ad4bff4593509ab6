/*
 * Exercises TopicDao against the test application's database. topic builds a Topic from an add
 * time, a user and a release state, and the single test stores three of them. It then checks the
 * per-user unsent query, the release-state update and deletion, each of which is keyed by add
 * time.
 */
package com.renlera.yinwan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.db.dao.TopicDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicDaoTest {

	private static Topic topic(String addTime, String userId, int releaseStaue) {
		Topic topic = new Topic();
		topic.setAddTime(addTime);
		topic.setUserId(userId);
		topic.setContent("帖子 " + addTime);
		topic.setReleaseStaue(releaseStaue);
		return topic;
	}

	@Test
	public void unsentTopicsOfOneUserComeBackOldestFirstAndTrackTheirState() {
		TopicDao dao = new TopicDao(RuntimeEnvironment.getApplication());
		dao.addOrUpdate(topic("2026-12-16 10:05:00", "1001", -1));
		dao.addOrUpdate(topic("2026-12-16 10:01:00", "1001", 0));
		dao.addOrUpdate(topic("2026-12-16 10:03:00", "2002", 0));

		// User 1001's two topics come back ordered by add time, not by insertion order, and both
		// state -1 and state 0 count as unsent. User 2002's topic is left out.
		List<Topic> mine = dao.queryUnTopic("1001");
		assertEquals(2, mine.size());
		assertEquals("2026-12-16 10:01:00", mine.get(0).getAddTime());
		assertEquals("2026-12-16 10:05:00", mine.get(1).getAddTime());

		// The add time is the key here, so an update or delete touches only the topic stored with
		// that exact string.
		dao.updateReleaseStaue("2026-12-16 10:01:00", 1);
		assertEquals(Integer.valueOf(1), dao.getTopic("2026-12-16 10:01:00").getReleaseStaue());
		dao.delete("2026-12-16 10:01:00");
		assertNull(dao.getTopic("2026-12-16 10:01:00"));
	}
}
