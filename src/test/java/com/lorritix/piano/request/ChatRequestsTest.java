/*
 * Runs the chat registration, friend sync and kf requests against BackendStub and its ChatService.
 * It checks sign-in state, handler message codes and the rows saved in the contacts table. setUp
 * seeds a session for account 1001 and a Handler that records each msg.what. Tests poll the main
 * looper through pump() until the expected result shows.
 */
package com.lorritix.piano.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritix.piano.chat.Login;
import com.lorritix.piano.chat.UserDao;
import com.lorritix.piano.stub.BackendStub;
import com.lorritix.piano.stub.ChatService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatRequestsTest {
	private BackendStub stub;
	private Application app;
	private final List<Integer> messages = new ArrayList<Integer>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		stub = new BackendStub();
		System.setProperty("piano.server", "http://127.0.0.1:" + stub.start(0));
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user_session", 0).edit().putString("token", "tok-1001")
				.putString("accountId", "1001").putString("hxAccount", "hx1001").commit();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private void pump() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	/**
	 * Registers with the token "tok-" + accountId, then polls for about 5 s until ChatService
	 * reports "hx" + accountId as current user. Both autoLogin values must end signed in.
	 */
	private void regist(String accountId, boolean autoLogin) throws Exception {
		ChatRegistRequest request = new ChatRegistRequest(app, handler);
		request.setAutoLogin(autoLogin);
		request.regist(accountId, "tok-" + accountId);
		for (int i = 0; i < 250 && !("hx" + accountId).equals(ChatService.getCurrentUser()); i++) {
			pump();
		}
		assertEquals("hx" + accountId, Login.getInstance().getUserName());
		assertEquals("hx" + accountId, ChatService.getCurrentUser());
	}

	/** nick and avatar of the saved contact, or null. */
	private String[] contact(String account) {
		// Queries through UserDao's database and closes the cursor and the dao in finally; a
		// missing row returns null.
		UserDao dao = new UserDao(app);
		Cursor c = dao.getReadableDatabase().rawQuery(
				"SELECT nick, avatar FROM contacts WHERE username = ?", new String[] { account });
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
			dao.close();
		}
	}

	@Test
	public void registSignsInEitherWayAndWrongPasswordIsRefused() throws Exception {
		// 1002 registers first, so 1001 is the current user afterwards, which regist checks.
		regist("1002", false);
		regist("1001", true);
		assertFalse(Login.getInstance().login("hx1001", "wrong"));
	}

	@Test
	public void registWithBadTokenTellsHandler1002() throws Exception {
		// The token "bad" makes registration fail, which reaches the handler as message 1002.
		new ChatRegistRequest(app, handler).regist("1001", "bad");
		for (int i = 0; i < 250 && messages.isEmpty(); i++) {
			pump();
		}
		assertEquals(1002, (int) messages.get(0));
	}

	@Test
	public void syncFriendsSavesProfilesAndTellsHandler() throws Exception {
		// Both accounts are registered, so the sync finds profiles for hx1002 and hx1001. Message
		// 10101 reports the finished sync.
		regist("1002", false);
		regist("1001", false);
		new FriendsRequest(app, handler).syncFriends();
		for (int i = 0; i < 250 && messages.isEmpty(); i++) {
			pump();
		}
		assertEquals(10101, (int) messages.get(0));
		assertArrayEquals(new String[] { "Bob", "http://backend.example/files/avatar-1002.png" }, contact("hx1002"));
		assertEquals("Ann", contact("hx1001")[0]);
	}

	@Test
	public void kfIsSavedWithNickAndAvatarInPlace() throws Exception {
		new KfRequest().requestKf(true);
		// Polls the table itself, since the kf request is given no handler.
		for (int i = 0; i < 250 && contact("kf-service") == null; i++) {
			pump();
		}
		assertArrayEquals(new String[] { "客服", "http://backend.example/files/avatar-kf.png" }, contact("kf-service"));
	}
}
