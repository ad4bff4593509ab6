/*
 * Replacement for Easemob chat SDK 2.x's EMGroup (no registry serves it): a chat group with its id,
 * name, owner and members.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	private String groupName;
	private String description;
	private String owner;
	private int maxUsers = 200;
	private final List<String> members = new ArrayList<String>();

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	void setOwner(String owner) {
		this.owner = owner;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	synchronized void addMember(String username) {
		if (username != null && !members.contains(username)) {
			members.add(username);
		}
	}

	@Override
	public String toString() {
		return groupName;
	}
}
