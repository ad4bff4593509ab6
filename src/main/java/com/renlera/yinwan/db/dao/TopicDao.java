/*
 * Table access for Topic rows keyed by a String id, adding lookups by id list, by release status
 * and by user, plus a status update. The update reads the row by id, changes its status and writes
 * it back through addOrUpdate, so it only affects rows already stored.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;

import com.renlera.yinwan.bean.Topic;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务
 *
 */
public class TopicDao extends AbstractDao<Topic, String> {

	public TopicDao(Context context) {
		super(context, Topic.class);
	}
	
	/**
	 * 查询本地Topic
	 * @param ids
	 * @return
	 */
	public List<Topic> queryTopics(List<String> ids) {
		List<Topic> topics = new ArrayList<Topic>();
		// Each id costs one query; missing ids are dropped while the input order is kept.
		for (int i = 0; i < ids.size(); i++) {
			Topic topic = getItem(ids.get(i));
			if (topic != null) {
				topics.add(topic);
			}
		}
		return topics;
	}
	/**
	 * 查询本地Topic
	 * @param addTime
	 * @return
	 */
	public Topic getTopic(String addTime) {
		// The addTime value goes to the inherited id lookup, so it is matched against the primary
		// key, not a separate column.
		return getItem(addTime);
	}
	
	/**
	 * 
	 * @param releaseStaue 发布状态 1 已发布 0 未发布 -1 失败 其他状态选择查询
	 * @return
	 */
	public List<Topic> queryTopic(String releaseStaue) {
		List<Topic> topics;
		QueryBuilder<Topic, String> builder = dao.queryBuilder();
		try {
			// The status string is compared with the releaseStaue column as given; null comes back
			// if the query throws, an empty list if nothing matches.
			builder.where().eq("releaseStaue", releaseStaue);
			topics = builder.query();
		} catch (SQLException e) {
			topics = null;
		}
		return topics;
	}
	
	/**
	 * 查询当前登陆用户未完成的信息
	 * @param userid 当前登陆用户未完成的信息
	 * @return
	 */
	public List<Topic> queryUnTopic(String userid) {
		List<Topic> topics;
		QueryBuilder<Topic, String> builder = dao.queryBuilder();
		try {
			builder.where().eq("releaseStaue", 0).or().eq("releaseStaue", 1).or().eq("releaseStaue", -1).and().eq("userId", userid);
			// Ascending by addTime, so the oldest entries come first.
			builder.orderBy("addTime", true);
			topics = builder.query();
		} catch (SQLException e) {
			topics = null;
		}
		return topics;
	}
	
	/**
	 * 查询发布状态为0的记录
	 * @param releaseStaue
	 */
	public void updateReleaseStaue(String releaseStaue) {
		QueryBuilder<Topic, String> builder = dao.queryBuilder();
		try {
			 builder.where().eq("releaseStaue", 0);
			builder.query();
		} catch (SQLException e) {
			
		}
	}
	/**
	 * 发布成功更改发布状态
	 * @param addTime
	 * @param ReleaseStaue
	 */
	public void updateReleaseStaue(String addTime,int ReleaseStaue) {
			// If no Topic has this id, nothing is written; otherwise the whole row is written
			// again with the new status.
			Topic topic = getItem(addTime);
			if(topic!=null){
				topic.setReleaseStaue(ReleaseStaue);
				addOrUpdate(topic);
			}
	}
}
