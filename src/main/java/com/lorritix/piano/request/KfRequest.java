/*
 * Asks for the KF contact with a signed KF call built from UserSession and the machine id. On a
 * state "0" reply it saves that contact as a friend through Login and records its account in
 * UserSession. issend is sent as the text "true" or "false". Failures, non-zero states and parse
 * errors are all ignored, so callers get no signal either way.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.chat.Login;
import com.lorritix.piano.chat.User;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KfRequest extends BaseRequest implements ResponseListener {

	public KfRequest()
	{
		this.setResponseListener(this);
	}

	@Override
	public void onFailure(Object object, int status) {
	}

	@Override
	public void onResponse(Object object, JSONObject json) {
		try {
			String state = json.getString("state");
			if (!state.equals("0"))
				return;

			JSONObject jsonObject = json.getJSONObject("data");

			// A missing Account, Avatar or NickName throws before anything is saved, so a partial
			// reply leaves both Login and UserSession untouched.
			User kf = new User(jsonObject.getString("Account"));
			kf.setAvatar(jsonObject.getString("Avatar"));
			kf.setNick(jsonObject.getString("NickName"));
			kf.setHeader("");

			Login.getInstance().saveFriend(kf.getUsername(), kf.getNick(),
					kf.getAvatar());
			UserSession.getInstance().setKfAccount(jsonObject.getString("Account"));

		} catch (Exception e) {
		}
	}

	public void requestKf(boolean isSend) {
		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;

		map.put("hxappname", "YOUR_HX_APP_NAME");
		map.put("mechineid", PianoApp.machineId);
		map.put("accountid", UserSession.getInstance().getAccountId());
		map.put("token", UserSession.getInstance().getToken());
		if (isSend) {
			map.put("issend", "true");
		} else {
			map.put("issend", "false");
		}

		map.put("fun", "KF");
		map.put("time", lnow + "");
		map.put("sign", SignUtil.sign(map));

		String url = "https://backend.example//v1/HX/KF";
		this.post(url, map, this);
	}
}
