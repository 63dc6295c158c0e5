/*
 * run fetches the contact names from ChatService on whatever thread executes it and passes them
 * unchanged to FriendsRequest.sendFriends.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.stub.ChatService;

/**
 * Collects the names of the signed-in user's chat contacts (a call to the chat service, off the
 * main thread) and asks the backend for their profiles.
 */
public class FriendsSyncTask implements Runnable {
	private FriendsRequest request;

	public FriendsSyncTask(FriendsRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		request.sendFriends(ChatService.getContactUserNames());
	}
}
