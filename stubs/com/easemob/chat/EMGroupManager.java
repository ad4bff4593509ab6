/*
 * Replacement for Easemob chat SDK 2.x's EMGroupManager (no registry serves it): the logged-in
 * account's groups, kept in memory by EMChatManager, which here also stands for the chat server's
 * copy.
 */
package com.easemob.chat;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups live in memory already: nothing to load. */
	public void loadAllGroups() {
	}

	public List<EMGroup> getAllGroups() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Store store = chat.store();
			return store == null ? new ArrayList<EMGroup>() : new ArrayList<EMGroup>(store.groups.values());
		}
	}

	public EMGroup getGroup(String groupId) {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Store store = chat.store();
			return store == null ? null : store.groups.get(groupId);
		}
	}

	/**
	 * Returns the groups held in memory, with no network call, unlike the SDK, which fetches them
	 * from the chat server; the list is new, so changing it leaves the store as it was.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Store store = chat.store();
			if (store == null) {
				throw new EaseMobException("not logged in");
			}
			return new ArrayList<EMGroup>(store.groups.values());
		}
	}

	public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
		EMChatManager.post(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onSuccess(getGroupsFromServer());
				} catch (EaseMobException e) {
					// Every failure arrives here with the fixed code -1, unlike the SDK's own
					// error codes.
					callback.onError(-1, e.getMessage());
				}
			}
		});
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Store store = chat.store();
			if (store != null) {
				store.groups.put(group.getGroupId(), group);
			}
		}
	}

	/** Creates a group owned by the logged-in user, with these members. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite,
			int maxUsers) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Store store = chat.store();
			if (store == null) {
				throw new EaseMobException("not logged in");
			}
			// Unlike the SDK, whose server assigns the id, the id here is the current time
			// followed by the group count, e.g. time 5000 with 2 groups gives "50002".
			EMGroup group = new EMGroup(System.currentTimeMillis() + "" + store.groups.size());
			group.setGroupName(groupName);
			group.setDescription(desc);
			group.setOwner(chat.getCurrentUser());
			group.setMaxUsers(maxUsers);
			group.addMember(chat.getCurrentUser());
			if (members != null) {
				for (String member : members) {
					group.addMember(member);
				}
			}
			store.groups.put(group.getGroupId(), group);
			return group;
		}
	}
}
