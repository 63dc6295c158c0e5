/*
 * Stand-in endpoints of the backend (see BackendStub) for the account, user, teacher, gold-bean,
 * course, video, app-list, start-page, offline and visit-log requests. They answer from the
 * request and BackendStub.data. Codes are random: a phone code is kept per phone number
 * (Account/PhoneCode mode "1" = registering, else resetting; User/PhoneCode), a mail check code
 * per machine id (GetMailCheckCode, checked by VerifyMailCodeForRestPassword and by e-mail
 * registration); issuedCode reads one, as the SMS or the mail would bring it. A code is used once.
 */
package com.lorritix.piano.stub;

import com.lorritix.piano.util.PasswordEncryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountEndpoints {
	private static final String[] PATHS = { "/v1/Account/PhoneCode", "/v1/Account/Regist",
			"/v1/Account/RestPassword_Phone", "/v1/Account/GetMailCheckCode",
			"/v1/Account/VerifyMailCodeForRestPassword", "/v1/User/PhoneCode", "/v1/User/CheckPhoneCode",
			"/v1/User/UpdateUserInfo", "/v1/User/ShowUserInfo", "/v1/BT/FindTeacher", "/v1/BT/MapDistribution",
			"/v1/Syshelp/GetAppRecommendList", "/v1/GB/CashOut", "/v1/GB/IODetail", "/v1/Course/Confirm",
			"/v1/RecordVideo/Search", "/v1/RecordVideo/GetTeacherVideoList", "/v1/RecordVideo/ModifyBrandOrTeacher",
			"/v1/Active/GetOffline", "/v1/Ad/StartPage", "/v1/Log/WriteVisitLog" };
	private static final String[] USER_FIELDS = { "NickName", "nickname", "RealName", "realname", "PhoneNo",
			"phoneno", "Gender", "gender", "Email", "email", "Address", "address" };
	private final BackendStub stub;
	private final SecureRandom random = new SecureRandom();

	public AccountEndpoints(BackendStub stub) throws Exception {
		this.stub = stub;
		stub.data.put("codes", new JSONObject());
		for (final String path : PATHS) {
			stub.route(path, new BackendStub.Endpoint() {
				@Override
				public JSONObject answer(Map<String, String> params) throws Exception {
					return AccountEndpoints.this.answer(path, params);
				}
			});
		}
		stub.rawRoute("/files/*.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Every PNG name under /files/ gets this same plain 16 by 24 image, whereas the
				// backend this stands in for would send the stored file of that name.
				BufferedImage image = new BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 16; x++) {
					for (int y = 0; y < 24; y++) {
						image.setRGB(x, y, 0x2E7D32);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				BackendStub.send(exchange, 200, png.toByteArray(), "image/png");
			}
		});
	}

	/** The code last issued to a phone number or machine id and not yet used, or null. */
	public static String issuedCode(BackendStub stub, String phoneOrMachine) throws Exception {
		return stub.data.getJSONObject("codes").optString(phoneOrMachine, null);
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		JSONObject account = stub.account(p);
		String phone = p.get("phoneno");
		if (path.equals("/v1/Account/PhoneCode")) {
			boolean taken = find("accounts", "PhoneNo", phone) != null;
			if (taken == "1".equals(p.get("mode"))) {
				return BackendStub.answer("3", taken ? "该手机号已注册" : "该手机号未注册", "");
			}
			return issue(phone);
		} else if (path.equals("/v1/Account/Regist")) {
			boolean byPhone = "1".equals(p.get("logintype"));
			String name = byPhone ? phone : p.get("email");
			if (name == null || name.length() == 0) {
				return BackendStub.answer("4", "账号不能为空", "");
			}
			if (find("accounts", "PhoneNo", name) != null || find("accounts", "Email", name) != null) {
				return BackendStub.answer("3", "账号已存在", "");
			}
			if (!useCode(byPhone ? phone : p.get("mechineid"), p.get("code"))) {
				return BackendStub.answer("2", "验证码错误", "");
			}
			JSONArray accounts = list("accounts");
			String id = String.valueOf(1001 + accounts.length());
			JSONObject created = new JSONObject().put("AccountID", id).put("Uid", "u" + id)
					.put("PhoneNo", byPhone ? name : "").put("Email", byPhone ? "" : name)
					.put("Password", PasswordEncryptor.decrypt(p.get("password")))
					.put("Token", "tok-" + id + "-" + random.nextInt(1000000)).put("NickName", name)
					.put("Avatar", "").put("GoldBean", 0);
			accounts.put(created);
			return BackendStub.answer("0", "注册成功", new JSONObject().put("AccountID", id)
					.put("Uid", "u" + id).put("Token", created.getString("Token")));
		} else if (path.equals("/v1/Account/RestPassword_Phone")) {
			JSONObject user = find("accounts", "PhoneNo", phone);
			if (user == null) {
				return BackendStub.answer("3", "该手机号未注册", "");
			}
			if (!useCode(phone, p.get("code"))) {
				return BackendStub.answer("2", "验证码错误", "");
			}
			user.put("Password", PasswordEncryptor.decrypt(p.get("newpwd")));
			return BackendStub.answer("0", "密码已重置", "");
		} else if (path.equals("/v1/Account/GetMailCheckCode")) {
			return issue(p.get("mechineid"));
		} else if (path.equals("/v1/Account/VerifyMailCodeForRestPassword")) {
			if (find("accounts", "Email", p.get("email")) == null) {
				return BackendStub.answer("3", "该邮箱未注册", "");
			}
			if (!useCode(p.get("mechineid"), p.get("code"))) {
				return BackendStub.answer("2", "验证码错误", "");
			}
			return BackendStub.answer("0", "重置密码邮件已发送", "");
		} else if (path.equals("/v1/User/CheckPhoneCode")) {
			return useCode(phone, p.get("code")) ? BackendStub.answer("0", "验证成功", "")
					: BackendStub.answer("2", "验证码错误", "");
		} else if (path.equals("/v1/BT/MapDistribution")) {
			JSONArray found = new JSONArray();
			JSONArray teachers = list("teachers");
			int top = Integer.parseInt(p.get("top"));
			for (int i = 0; i < teachers.length() && found.length() < top; i++) {
				if (teachers.getJSONObject(i).getString("Type").equals(p.get("type"))) {
					found.put(teachers.getJSONObject(i));
				}
			}
			return BackendStub.answer("0", "", found);
		} else if (path.equals("/v1/Syshelp/GetAppRecommendList")) {
			return BackendStub.answer("0", "", page(matching("apps", "Category", p.get("category")), p));
		} else if (path.equals("/v1/RecordVideo/Search")) {
			JSONArray found = new JSONArray();
			JSONArray videos = list("videos");
			String key = p.get("searchkey") == null ? "" : p.get("searchkey").toLowerCase();
			for (int i = 0; i < videos.length(); i++) {
				JSONObject video = videos.getJSONObject(i);
				String text = video.getString("RecordName") + "|" + video.getString("TeacherName") + "|"
						+ video.getString("BookName") + "|" + video.getString("StaffName");
				if (text.toLowerCase().contains(key)) {
					found.put(video);
				}
			}
			return BackendStub.answer("0", "", page(found, p));
		} else if (path.equals("/v1/Active/GetOffline")) {
			JSONArray machines = list("activations");
			for (int i = 0; i < machines.length(); i++) {
				if (machines.getString(i).equals(p.get("mechineid"))) {
					return BackendStub.answer("0", "已激活", "");
				}
			}
			return BackendStub.answer("1", "未激活", "");
		} else if (path.equals("/v1/Ad/StartPage")) {
			JSONArray images = matching("startPages", "AppName", p.get("appname"));
			return images.length() == 0 ? BackendStub.answer("1", "无启动页", "")
					: BackendStub.answer("0", "", images);
		} else if (path.equals("/v1/Log/WriteVisitLog")) {
			JSONObject log = new JSONObject(p);
			log.remove("sign");
			list("visitLogs").put(log);
			return BackendStub.answer("0", "", "");
		} else if (account == null) {
			return BackendStub.answer("1", "登录已失效，请重新登录", "").put("remark", "");
		} else if (path.equals("/v1/User/PhoneCode")) {
			return issue(phone);
		} else if (path.equals("/v1/User/UpdateUserInfo")) {
			for (int i = 0; i < USER_FIELDS.length; i += 2) {
				account.put(USER_FIELDS[i], p.get(USER_FIELDS[i + 1]));
			}
			return BackendStub.answer("0", "资料已保存", "");
		} else if (path.equals("/v1/User/ShowUserInfo")) {
			JSONObject info = new JSONObject(account.toString());
			info.remove("Password");
			info.remove("Token");
			return BackendStub.answer("0", "", info);
		} else if (path.equals("/v1/BT/FindTeacher")) {
			JSONObject request = new JSONObject(p);
			request.remove("token");
			request.remove("sign");
			request.put("RequestID", String.valueOf(list("teacherRequests").length() + 1));
			list("teacherRequests").put(request);
			return BackendStub.answer("0", "已提交找老师请求", new JSONObject().put("RequestID",
					request.getString("RequestID")));
		} else if (path.equals("/v1/GB/CashOut")) {
			int num = Integer.parseInt(p.get("num"));
			int balance = account.getInt("GoldBean");
			if (num <= 0 || num > balance) {
				return BackendStub.answer("2", "金豆不足", "");
			}
			account.put("GoldBean", balance - num);
			JSONArray records = list("ioRecords");
			records.put(new JSONObject().put("ID", String.valueOf(9001 + records.length()))
					.put("AccountID", account.getString("AccountID")).put("BeanCount", String.valueOf(num))
					.put("Comment", p.get("cashaccountname") + " " + p.get("cashaccount"))
					.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("IO", "0").put("LastGoldBean", String.valueOf(balance - num))
					.put("TransCategoryDesc", "提现"));
			return BackendStub.answer("0", "提现申请已提交", new JSONObject().put("GoldBean", balance - num));
		} else if (path.equals("/v1/GB/IODetail")) {
			JSONArray mine = matching("ioRecords", "AccountID", account.getString("AccountID"));
			JSONArray newest = new JSONArray();
			for (int i = mine.length() - 1; i >= 0; i--) {
				newest.put(mine.get(i));
			}
			JSONArray records = page(newest, p);
			return BackendStub.answer("0", "", records.length() == 0 ? "" : records)
					.put("remark", String.valueOf(account.getInt("GoldBean")));
		} else if (path.equals("/v1/Course/Confirm")) {
			JSONObject course = find("courses", "CourseID", p.get("courseid"));
			if (course == null || !course.getString("AccountID").equals(account.getString("AccountID"))) {
				return BackendStub.answer("2", "课程不存在", "");
			}
			if ("1".equals(course.getString("Status"))) {
				return BackendStub.answer("3", "该课程已确认", "");
			}
			course.put("Status", "1").put("Comment", p.get("comment"));
			return BackendStub.answer("0", "已确认授课", "");
		} else if (path.equals("/v1/RecordVideo/GetTeacherVideoList")) {
			JSONArray videos = matching("teacherVideos", "TeacherID", p.get("teacherid"));
			for (int i = 0; i < videos.length(); i++) {
				JSONObject video = new JSONObject(videos.getJSONObject(i).toString());
				String likedBy = video.remove("LikedBy").toString();
				videos.put(i, video.put("IsLike", likedBy.contains("\"" + p.get("accountid") + "\"") ? "1" : "0"));
			}
			return BackendStub.answer("0", "", videos.length() == 0 ? "" : videos);
		} else {
			// RecordVideo/ModifyBrandOrTeacher: type "1" the brand (organization), "2" the teacher
			JSONObject video = find("videos", "RecordID", p.get("id"));
			String field = "1".equals(p.get("type")) ? "Organization" : "2".equals(p.get("type")) ? "TeacherName" : null;
			if (video == null || field == null || p.get("content") == null || p.get("content").length() == 0) {
				return BackendStub.answer("2", "修改内容有误", "");
			}
			video.put(field, p.get("content"));
			return BackendStub.answer("0", "修改成功", "");
		}
	}

	private JSONObject issue(String key) throws Exception {
		if (key == null || key.length() == 0) {
			return BackendStub.answer("4", "号码不能为空", "");
		}
		stub.data.getJSONObject("codes").put(key, String.format("%06d", random.nextInt(1000000)));
		return BackendStub.answer("0", "验证码已发送", "");
	}

	private boolean useCode(String key, String code) throws Exception {
		JSONObject codes = stub.data.getJSONObject("codes");
		if (key == null || code == null || !code.equals(codes.optString(key, null))) {
			return false;
		}
		codes.remove(key);
		return true;
	}

	private JSONArray list(String name) throws Exception {
		if (!stub.data.has(name)) {
			stub.data.put(name, new JSONArray());
		}
		return stub.data.getJSONArray(name);
	}

	private JSONObject find(String name, String field, String value) throws Exception {
		JSONArray items = matching(name, field, value);
		return items.length() == 0 ? null : items.getJSONObject(0);
	}

	private JSONArray matching(String name, String field, String value) throws Exception {
		JSONArray items = list(name);
		JSONArray found = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString(field).equals(value)) {
				found.put(items.getJSONObject(i));
			}
		}
		return found;
	}

	/** The page pageindex (from 1) of pagesize items. */
	private static JSONArray page(JSONArray items, Map<String, String> p) throws Exception {
		int size = Integer.parseInt(p.get("pagesize"));
		JSONArray page = new JSONArray();
		for (int i = (Integer.parseInt(p.get("pageindex")) - 1) * size; i >= 0 && i < items.length()
				&& page.length() < size; i++) {
			page.put(items.get(i));
		}
		return page;
	}
}
