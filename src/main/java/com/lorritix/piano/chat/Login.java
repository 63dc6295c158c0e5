/*
 * Singleton that holds the chat account's name and decrypted password. login() signs in with those
 * stored values, so setUserName and setDESPassword must be called first. saveFriend stores one
 * contact through UserDao.
 */
package com.lorritix.piano.chat;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.stub.ChatService;
import com.lorritix.piano.util.PasswordEncryptor;

import java.util.Collections;

/**
 * The user's chat account: its name and password, signing in to the chat service, and the
 * contacts saved on the device.
 */
public class Login {
	private static Login instance;
	private String userName;
	private String password;

	public static synchronized Login getInstance() {
		if (instance == null) {
			instance = new Login();
		}
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	/** Takes the password as the backend sends it, encrypted with the app's password key. */
	public void setDESPassword(String encrypted) throws Exception {
		// If decryption throws, the exception propagates and the earlier password stays in place.
		this.password = PasswordEncryptor.decrypt(encrypted);
	}

	public void saveFriend(String account, String nick, String avatar) {
		User user = new User(account);
		user.setNick(nick);
		user.setAvatar(avatar);
		// Uses the application instance set in PianoApp.onCreate, and replaces any saved row for
		// the same account.
		new UserDao(PianoApp.getInstance()).saveContactList(Collections.singletonList(user));
	}

	public boolean login() {
		return login(userName, password);
	}

	/** Signs in to the chat service; false when it refuses the name and password. */
	public boolean login(String name, String password) {
		return ChatService.login(name, password);
	}
}
