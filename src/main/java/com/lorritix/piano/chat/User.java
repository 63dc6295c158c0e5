/*
 * Plain holder for a chat contact's fields; the no-argument constructor leaves all of them null.
 */
package com.lorritix.piano.chat;

/**
 * A chat contact: the chat account name with the nick and avatar its profile gives.
 */
public class User {
	private String username;
	private String nick;
	private String avatar;
	private String header;

	public User() {
	}

	/**
	 * Nick and avatar stay null until they are set, and UserDao writes them as they are.
	 */
	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
