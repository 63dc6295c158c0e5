/*
 * Stand-in for the backend's chat endpoints (HX/Regist, HX/Friends, HX/KF): gives each account a
 * chat account registered with ChatService, answers the profiles of known chat accounts and names
 * the customer-service account.
 */
package com.lorritix.piano.stub;

import com.lorritix.piano.util.PasswordEncryptor;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatEndpoints {
	private final BackendStub stub;
	private final JSONObject kf;

	public ChatEndpoints(BackendStub backend) throws Exception {
		stub = backend;
		ChatService.reset();
		kf = new JSONObject().put("Account", "kf-service").put("NickName", "客服")
				.put("Avatar", "http://backend.example/files/avatar-kf.png");
		ChatService.register(kf.getString("Account"), Long.toHexString(new SecureRandom().nextLong()));
		stub.route("/v1/HX/Regist", new BackendStub.Endpoint() {
			@Override
			public JSONObject answer(Map<String, String> params) throws Exception {
				JSONObject account = stub.account(params);
				if (account == null) {
					return BackendStub.answer("1", "token无效", "");
				}
				if (!account.has("HxAccount")) {
					account.put("HxAccount", "hx" + account.getString("AccountID"));
					account.put("HxPwd", Long.toHexString(new SecureRandom().nextLong()));
					ChatService.register(account.getString("HxAccount"), account.getString("HxPwd"));
				}
				return BackendStub.answer("0", "", new JSONObject().put("Account", account.getString("HxAccount"))
						.put("Pwd", PasswordEncryptor.encrypt(account.getString("HxPwd"))));
			}
		});
		stub.route("/v1/HX/Friends", new BackendStub.Endpoint() {
			@Override
			public JSONObject answer(Map<String, String> params) throws Exception {
				if (stub.account(params) == null) {
					return BackendStub.answer("1", "token无效", "");
				}
				JSONArray profiles = new JSONArray();
				JSONArray accounts = stub.data.getJSONArray("accounts");
				for (String name : params.get("accounts").split(",")) {
					for (int i = 0; i < accounts.length(); i++) {
						if (name.equals(accounts.getJSONObject(i).optString("HxAccount"))) {
							profiles.put(profile(name, accounts.getJSONObject(i)));
						}
					}
					if (name.equals(kf.getString("Account"))) {
						profiles.put(kf);
					}
				}
				return BackendStub.answer("0", "", profiles);
			}
		});
		stub.route("/v1/HX/KF", new BackendStub.Endpoint() {
			@Override
			public JSONObject answer(Map<String, String> params) throws Exception {
				if (stub.account(params) == null) {
					return BackendStub.answer("1", "token无效", "");
				}
				return BackendStub.answer("0", "", kf);
			}
		});
	}

	private static JSONObject profile(String name, JSONObject account) throws Exception {
		return new JSONObject().put("Account", name).put("Avatar", account.getString("Avatar"))
				.put("NickName", account.getString("NickName"));
	}
}
