/*
 * Exercises the app's HTTP request classes against BackendStub: account codes and registration,
 * listener-based jobs, cash-out and gold bean history, searches, the start page, visit logs and
 * network failures. Handler-based requests post a Message that the handler copies into messages;
 * listener-based ones put the JSON or the failure status into replies. next() waits on either list
 * and takes the oldest entry, so each call uses up one answer and order matters. Several checks
 * read or change stub.data directly.
 */
package com.lorritix.piano.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritix.piano.app.DeviceInfo;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.model.IoRecord;
import com.lorritix.piano.model.TeacherVideo;
import com.lorritix.piano.model.VideoRecord;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.stub.AccountEndpoints;
import com.lorritix.piano.stub.BackendStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {
	private BackendStub stub;
	private Activity activity;
	private String mid;
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Object> replies = new ArrayList<Object>();
	/**
	 * Message.obtain(msg) keeps a copy, because the Looper recycles the original once
	 * handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};
	/**
	 * Responses arrive as JSONObject and failures as the Integer status, so a test tells them
	 * apart by type.
	 */
	private final ResponseListener listener = new ResponseListener() {
		@Override
		public void onResponse(Object tag, JSONObject json) {
			replies.add(json);
		}

		@Override
		public void onFailure(Object tag, int status) {
			replies.add(status);
		}
	};

	@Before
	public void setUp() throws Exception {
		stub = new BackendStub();
		System.setProperty("piano.server", "http://127.0.0.1:" + stub.start(0));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getSharedPreferences("user_session", 0).edit().putString("token", "tok-1001")
				.putString("accountId", "1001").commit();
		// Mail codes are looked up by machine id, so tests fetch them with mid.
		mid = PianoApp.machineId;
	}

	@After
	public void tearDown() {
		stub.stop();
		System.clearProperty("piano.server");
	}

	private void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	private <T> T next(List<T> list) throws Exception {
		// Up to 250 rounds of idle(), about 5 s, before failing with "no answer".
		for (int i = 0; i < 250 && list.isEmpty(); i++) {
			idle();
		}
		assertFalse("no answer", list.isEmpty());
		return list.remove(0);
	}

	private String state(Object json) throws Exception {
		// Handler-based account requests pass the raw response string as obj; its "state" is "0"
		// on success.
		return new JSONObject((String) json).getString("state");
	}

	/** The answer the caller's listener got. */
	private JSONObject reply() throws Exception {
		return (JSONObject) next(replies);
	}

	private String toast() throws Exception {
		// Resets after reading, so the next call waits for a new toast instead of returning this
		// one.
		for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
			idle();
		}
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	@Test
	public void phoneCodeRegisterAndReset() throws Exception {
		AccountPhoneCodeRequest codes = new AccountPhoneCodeRequest(activity, handler, 3);
		// The first number is already registered, so the request is refused with a toast and posts
		// no message. The next message is therefore the new number's "0".
		codes.requestPhoneCode("13800000001", "1");
		assertEquals("该手机号已注册", toast());
		codes.requestPhoneCode("13900000009", "1");
		assertEquals("0", state(next(messages).obj));
		RegisterRequest register = new RegisterRequest(activity, handler);
		// A wrong code gives "2"; the code the stub issued for this number gives "0".
		register.regist(activity, "13900000009", "pw9", "1", "wrong");
		assertEquals("2", state(next(messages).obj));
		register.regist(activity, "13900000009", "pw9", "1", AccountEndpoints.issuedCode(stub, "13900000009"));
		assertEquals("0", state(next(messages).obj));

		// Type "2" asks for a reset code. Its reply is dropped, so the next message is the
		// reset's, with what 8 from the constructor.
		codes.requestPhoneCode("13800000001", "2");
		next(messages);
		new ResetPasswordRequest(activity, handler, 8).resetPassword(activity, "13800000001", "new1",
				AccountEndpoints.issuedCode(stub, "13800000001"));
		Message msg = next(messages);
		assertEquals(8, msg.what);
		assertEquals("0", state(msg.obj));
		assertEquals("new1", stub.data.getJSONArray("accounts").getJSONObject(0).getString("Password"));
	}

	@Test
	public void mailCodeVerifyAndMailRegister() throws Exception {
		new MailCheckCodeRequest(activity, handler, 4).requestMailCheckCode();
		assertEquals("0", state(next(messages).obj));
		VerifyMailCodeRequest verify = new VerifyMailCodeRequest(activity, handler, 5);
		verify.requestVerifyCode(activity, "ann@example.com", "wrong");
		assertEquals("2", state(next(messages).obj));
		verify.requestVerifyCode(activity, "ann@example.com", AccountEndpoints.issuedCode(stub, mid));
		assertEquals("0", state(next(messages).obj));

		// A new code is requested before registering by mail; its reply is dropped.
		new MailCheckCodeRequest(activity, handler, 4).requestMailCheckCode();
		next(messages);
		new RegisterRequest(activity, handler).regist(activity, "cy@example.com", "pw", "2",
				AccountEndpoints.issuedCode(stub, mid));
		assertEquals("0", state(next(messages).obj));
	}

	@Test
	public void callerListenedJobs() throws Exception {
		UserPhoneCodeRequest phone = new UserPhoneCodeRequest();
		phone.setResponseListener(listener);
		// The token "bad" gives state "1", the valid token "0".
		phone.sendPhoneCode("1001", "bad", "13800000005", mid);
		assertEquals("1", reply().getString("state"));
		phone.sendPhoneCode("1001", "tok-1001", "13800000005", mid);
		assertEquals("0", reply().getString("state"));
		phone.checkPhoneCode("13800000005", AccountEndpoints.issuedCode(stub, "13800000005"), mid);
		assertEquals("0", reply().getString("state"));

		UserInfoRequest info = new UserInfoRequest();
		info.setResponseListener(listener);
		info.updateUserInfo("1001", "Annie", "Ann Lee", "13800000001", "F", "ann@example.com", "Road 1",
				"tok-1001", mid);
		assertEquals("0", reply().getString("state"));
		info.showUserInfo("1001", "tok-1001", mid);
		assertEquals("Annie", reply().getJSONObject("data").getString("NickName"));
		info.findTeacher(mid, "1001", "tok-1001", "13800000001", "Ann", "Road 1", "", "1", "100", "F", "3",
				"1", "2");
		assertEquals("1", reply().getJSONObject("data").getString("RequestID"));

		MapDistributionRequest map = new MapDistributionRequest();
		map.setResponseListener(listener);
		map.requestMapDistribution("clarinetstave", 1, 1);
		assertEquals("Li Wei", reply().getJSONArray("data").getJSONObject(0).getString("Name"));

		AppRecommendRequest apps = new AppRecommendRequest();
		apps.setResponseListener(listener);
		apps.getAppRecommendList(2, 1);
		assertEquals("2", reply().getJSONArray("data").getJSONObject(0).getString("ID"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void cashOutAndGoldBeanDetail() throws Exception {
		CashOutRequest cash = new CashOutRequest();
		cash.setResponseListener(listener);
		cash.requestCashOut("1.0", "1001", "tok-1001", "ann@pay", "Ann", 1, 200);
		assertEquals("0", reply().getString("state"));
		// The same request for 400 is refused with state "2".
		cash.requestCashOut("1.0", "1001", "tok-1001", "ann@pay", "Ann", 1, 400);
		assertEquals("2", reply().getString("state"));

		// A valid token yields two IoRecord entries. A bad one yields a list whose first record
		// carries only state "1" and an empty id.
		new IoDetailRequest(activity, handler, true, "1001", "tok-1001", 1, 2, 7).requestIoDetail();
		List<IoRecord> records = (List<IoRecord>) next(messages).obj;
		assertEquals(2, records.size());
		assertEquals("200 0 300 300", records.get(0).beanCount + " " + records.get(0).io + " "
				+ records.get(0).lastGoldBean + " " + records.get(0).remark);
		new IoDetailRequest(activity, handler, true, "1001", "bad", 1, 2, 7).requestIoDetail();
		records = (List<IoRecord>) next(messages).obj;
		assertEquals("1 ", records.get(0).state + " " + records.get(0).id);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void videosTeachersAndApps() throws Exception {
		RecordVideoSearchRequest search = new RecordVideoSearchRequest(activity, handler);
		search.searchRecordVideos("li wei", "0", "2", "1");
		Message msg = next(messages);
		assertEquals(2, msg.arg1);
		assertEquals("Clarinet Scales", ((List<VideoRecord>) msg.obj).get(0).recordName);
		final List<String> types = new ArrayList<String>();
		// Routing the search again captures the searchtype parameter: the second argument, "2", is
		// what gets sent.
		stub.route("/v1/RecordVideo/Search", new BackendStub.Endpoint() {
			@Override
			public JSONObject answer(Map<String, String> params) throws Exception {
				types.add(params.get("searchtype"));
				return BackendStub.answer("0", "", new JSONArray());
			}
		});
		search.searchRecordVideos("polka", "2", "1", "10");
		next(messages);
		assertEquals("[2]", types.toString());

		new ModifyBrandOrTeacherRequest(activity, handler, "1001", "tok-1001", "503", "1", "Music House",
				"ann@example.com").modifyBrandOrTeacher();
		assertEquals("0", ((Map<String, String>) next(messages).obj).get("state"));

		new TeacherVideoListRequest(activity, handler, "1001", "tok-1001", "61").requestTeacherVideos();
		List<TeacherVideo> videos = (List<TeacherVideo>) next(messages).obj;
		assertEquals("2 1 0", videos.size() + " " + videos.get(0).isLike + " " + videos.get(1).isLike);
		new TeacherVideoListRequest(activity, handler, "1001", "bad", "61").requestTeacherVideos();
		assertEquals("1", ((List<TeacherVideo>) next(messages).obj).get(0).state);

		new AppRecommendListRequest(activity, handler).getAppRecommendList(1, 5);
		assertEquals(2, ((List<?>) next(messages).obj).size());
	}

	@Test
	public void startPageOfflineVisitLogAndCourse() throws Exception {
		new StartPageRequest(activity).requestStartPage();
		// The image is cached under cacheDir/images, named by the hex hashCode of its URL; the
		// loop waits until the file has bytes.
		File image = new File(activity.getCacheDir(), "images/"
				+ Integer.toHexString("http://backend.example/files/start-page.png".hashCode()));
		for (int i = 0; i < 250 && image.length() == 0; i++) {
			idle();
		}
		assertEquals("http://backend.example/files/start-page.png", UserSession.getInstance().getStartPageImageUrl());
		assertEquals(16, BitmapFactory.decodeFile(image.getPath()).getWidth());
		// an answer with state "0" and no image means no start page
		stub.route("/v1/Ad/StartPage", new BackendStub.Endpoint() {
			@Override
			public JSONObject answer(Map<String, String> params) throws Exception {
				return BackendStub.answer("0", "", new JSONArray());
			}
		});
		new StartPageRequest(activity).requestStartPage();
		for (int i = 0; i < 250 && !"".equals(UserSession.getInstance().getStartPageImageUrl()); i++) {
			idle();
		}
		assertEquals("", UserSession.getInstance().getStartPageImageUrl());

		// With mid listed in the stub's activations, the offline request answers "0".
		stub.data.getJSONArray("activations").put(mid);
		new OfflineRequest(activity, handler).requestOffline();
		assertEquals("0", next(messages).obj);

		VisitLogRequest log = new VisitLogRequest(handler);
		log.sendVisitLog(DeviceInfo.getInstance(activity), "2");
		// Two visit logs are sent but the handler hears exactly one "0". Once the stub holds both
		// logs, no second message may arrive.
		log = new VisitLogRequest(handler);
		log.sendVisitLog(DeviceInfo.getInstance(activity), "1");
		assertEquals("0", next(messages).obj);
		for (int i = 0; i < 250 && stub.data.getJSONArray("visitLogs").length() < 2; i++) {
			idle();
		}
		idle();
		assertTrue(messages.isEmpty());

		CourseConfirmRequest course = new CourseConfirmRequest(activity, handler);
		course.submitConfirm("301", "great");
		assertEquals(2, next(messages).what);
		assertEquals("已确认授课", toast());
		// Confirming course 301 again is refused with a different toast.
		course.submitConfirm("301", "great");
		next(messages);
		assertEquals("该课程已确认", toast());
	}

	@Test
	public void tokensAndResetCodesGoOverHttps() throws Exception {
		final List<String> urls = new ArrayList<String>();
		// Overriding post records the URL without any network call, so this test checks only that
		// requests carrying tokens or codes are built with https.
		new VerifyMailCodeRequest(activity, handler, 5) {
			@Override
			public void post(String url, Map<String, String> params, Object tag) {
				urls.add(url);
			}
		}.requestVerifyCode(activity, "ann@example.com", "1234");
		new TeacherVideoListRequest(activity, handler, "1001", "tok-1001", "61") {
			@Override
			public void post(String url, Map<String, String> params, Object tag) {
				urls.add(url);
			}
		}.requestTeacherVideos();
		new CashOutRequest() {
			@Override
			public void post(String url, Map<String, String> params, Object tag) {
				urls.add(url);
			}
		}.requestCashOut("1.0", "1001", "tok-1001", "ann@pay", "Ann", 1, 200);
		assertEquals(3, urls.size());
		for (String url : urls) {
			assertTrue(url, url.startsWith("https://"));
		}
	}

	@Test
	public void networkErrors() throws Exception {
		// serverUrl replaces scheme and host with the piano.server property and keeps the path and
		// query.
		assertEquals(System.getProperty("piano.server") + "/v1/x?y=1",
				BaseRequest.serverUrl("https://api.service.example/v1/x?y=1"));
		// A 200 answer with an HTML body can't be read as JSON. The listener gets onFailure(200),
		// and the handler request gets a null obj and a toast.
		stub.rawRoute("/v1/Syshelp/GetAppRecommendList", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				BackendStub.send(exchange, 200, "<html>busy</html>".getBytes(), "text/html");
			}
		});
		AppRecommendRequest apps = new AppRecommendRequest();
		apps.setResponseListener(listener);
		apps.getAppRecommendList(1, 5);
		assertEquals(200, next(replies));
		new AppRecommendListRequest(activity, handler).getAppRecommendList(1, 5);
		assertNull(next(messages).obj);
		assertEquals("网络不正常", toast());

		// with no listener the answer is dropped on the main thread
		new CashOutRequest().requestCashOut("1.0", "1001", "tok-1001", "a", "Ann", 1, 100);
		// Waits until the answer is posted to the main looper, then idles to run it. The stored
		// GoldBean shows that the cash-out reached the stub.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		idle();
		assertEquals(400, stub.data.getJSONArray("accounts").getJSONObject(0).getInt("GoldBean"));

		// Binding port 0 and then closing it leaves a port nothing listens on, so the connection
		// fails and the listener gets status -1.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("piano.server", "http://127.0.0.1:" + socket.getLocalPort());
		apps.getAppRecommendList(1, 5);
		assertEquals(-1, next(replies));
	}
}
