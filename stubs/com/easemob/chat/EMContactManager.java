/*
 * Replacement for Easemob chat SDK 2.x's EMContactManager (no registry serves it): the logged-in
 * account's contacts and blacklist, kept in memory by EMChatManager.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	private EMChatManager.Store store() throws EaseMobException {
		EMChatManager.Store store = EMChatManager.getInstance().store();
		if (store == null) {
			throw new EaseMobException("not logged in");
		}
		return store;
	}

	public List<String> getContactUserNames() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Store store = chat.store();
			return store == null ? new ArrayList<String>() : new ArrayList<String>(store.contacts);
		}
	}

	/** Adds the user to the contacts (there is no other side to accept). */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			List<String> contacts = store().contacts;
			if (!contacts.contains(toAddUsername)) {
				contacts.add(toAddUsername);
			}
		}
	}

	public void deleteContact(String username) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			store().contacts.remove(username);
		}
	}

	/**
	 * Puts the user on the blacklist: their messages are no longer received.
	 * 
	 * @param both also stop our messages to them (kept as one list here)
	 */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			List<String> blacklist = store().blacklist;
			if (!blacklist.contains(username)) {
				blacklist.add(username);
			}
		}
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		synchronized (EMChatManager.getInstance()) {
			store().blacklist.remove(username);
		}
	}

	public List<String> getBlackListUsernames() {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			EMChatManager.Store store = chat.store();
			return store == null ? new ArrayList<String>() : new ArrayList<String>(store.blacklist);
		}
	}
}
