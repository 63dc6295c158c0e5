/*
 * Stand-in for the chat service the app signs in to, which can't be had: it keeps the chat
 * accounts the backend stand-in registers (ChatEndpoints), accepts a sign-in whose password
 * matches and refuses any other, and lists the signed-in user's contacts (in this stand-in every
 * other registered chat account). No messaging.
 */
package com.lorritix.piano.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatService {
	private static final Map<String, String> accounts = new HashMap<String, String>();
	private static String currentUser;

	/** Forgets every account and sign-in (a new backend stand-in starts a new chat service). */
	static synchronized void reset() {
		accounts.clear();
		currentUser = null;
	}

	static synchronized void register(String name, String password) {
		accounts.put(name, password);
	}

	public static synchronized boolean login(String name, String password) {
		String kept = accounts.get(name);
		if (kept == null || !kept.equals(password)) {
			return false;
		}
		currentUser = name;
		return true;
	}

	public static synchronized String getCurrentUser() {
		return currentUser;
	}

	public static synchronized List<String> getContactUserNames() {
		List<String> names = new ArrayList<String>();
		if (currentUser != null) {
			for (String name : accounts.keySet()) {
				if (!name.equals(currentUser)) {
					names.add(name);
				}
			}
		}
		return names;
	}
}
