/*
 * Registers the current account with the chat service and, on success, logs that account in
 * through the Login singleton. regist posts the signed request, and onResponse stores the returned
 * chat account and password in Login. It then saves the session's nickname and avatar against that
 * account and logs in. A non-zero state or any exception while handling the reply is sent to the
 * Handler as an empty message 1002.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.chat.Login;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatRegistRequest extends BaseRequest implements ResponseListener {
	private Context context;
	private Handler handler;
	/**
	 * Read only when a response arrives, so setAutoLogin must be called before that to take
	 * effect; it defaults to false.
	 */
	private boolean autoLogin;

	public ChatRegistRequest(Context context, Handler handler) {
		autoLogin = false;
		this.context = context;
		this.handler = handler;
		setResponseListener(this);
	}

	@Override
	public void onFailure(Object tag, int errorCode) {
	}

	@Override
	public void onResponse(Object tag, JSONObject response) {
		try {
			if (response.getString("state").equals("0")) {
				JSONObject data = response.getJSONObject("data");
				Login.getInstance().setUserName(data.getString("Account"));
				Login.getInstance().setDESPassword(data.getString("Pwd"));
				Login.getInstance().saveFriend(data.getString("Account"),
						UserSession.getInstance().getNickName(),
						UserSession.getInstance().getAvatar());
				// With autoLogin the no-argument login is used; otherwise the credentials just
				// stored in Login are passed explicitly.
				if (autoLogin) {
					Login.getInstance().login();
				} else {
					Login.getInstance().login(Login.getInstance().getUserName(),
							Login.getInstance().getPassword());
				}
			} else {
				handler.sendEmptyMessage(1002);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(1002);
		}
	}

	public void regist(String accountId, String token) {
		String url = "https://api.service.example//v1/HX/Regist";
		String function = "Regist";
		Map<String, String> params = new HashMap<String, String>();
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		params.put("hxappname", "your-hx-app-name");
		params.put("mechineid", PianoApp.machineId);
		params.put("accountid", accountId);
		params.put("token", token);
		params.put("fun", function);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));
		post(url, params, this);
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
