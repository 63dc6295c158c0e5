/*
 * Uploads the user's friend list, with the user's own account appended, in a Friends call. On a
 * state "0" reply it stores the returned contacts through UserDao and signals the Handler with
 * what = 10101. syncFriends runs FriendsSyncTask on a new thread and passes this request to it.
 * Failures and any exception while parsing are ignored, so in those cases the handler receives
 * nothing.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.chat.User;
import com.lorritix.piano.chat.UserDao;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.util.SignUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsRequest extends BaseRequest implements ResponseListener {

	private Context context;
	private Handler handler;

	public FriendsRequest(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		this.setResponseListener(this);
	}

	@Override
	public void onFailure(Object object, int status) {
	}

	@Override
	public void onResponse(Object object, JSONObject json) {
		try {
			if ("0".equals(json.getString("state")))
			{
				JSONArray jsonArray = json.getJSONArray("data");
				List<User> users = new ArrayList<User>();

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					User user = new User();
					user.setUsername(jsonObject.getString("Account"));
					user.setAvatar(jsonObject.getString("Avatar"));
					user.setNick(jsonObject.getString("NickName"));

					users.add(user);
				}

				// Contacts are saved only after every array entry has parsed. One entry missing
				// Account, Avatar or NickName throws, which skips both the save and the message,
				// and the exception is swallowed below.
				new UserDao(context).saveContactList(users);

				handler.sendEmptyMessage(10101);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Joins the names with commas and then appends getHxAccount(). For ["a","b"] and own account
	 * "me" the accounts value is "a,b,me". For a null or empty list it is just "me".
	 */
	public void sendFriends(List<String> friends) {

		String friendsStr = "";
		if (friends != null) {

			for (int i = 0; i < friends.size(); i++) {
				if (i == 0) {
					friendsStr = friends.get(i);
				} else {
					friendsStr += "," + friends.get(i);
				}
			}
		}
		// 上传自己
		if ("".equals(friendsStr))
		{
			friendsStr = UserSession.getInstance().getHxAccount();
		}else {
			friendsStr += "," + UserSession.getInstance().getHxAccount();
		}

		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;

		Map<String, String> map = new HashMap<String, String>();
		map.put("fun", "Friends");
		map.put("token", UserSession.getInstance().getToken());
		map.put("accountid", UserSession.getInstance().getAccountId());
		map.put("mechineid", PianoApp.machineId);
		map.put("accounts", friendsStr);
		map.put("hxappname", "YOUR_HX_APP_NAME");
		map.put("time", lnow + "");
		map.put("sign", SignUtil.sign(map));
		String url = "https://backend.example//v1/HX/Friends";
		this.post(url, map, null);
	}

	public void syncFriends() {
		new Thread(new FriendsSyncTask(this)).start();
	}
}
