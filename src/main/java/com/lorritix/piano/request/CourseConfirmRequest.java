/*
 * Sends a Confirm call for one course with a comment, using the token and account id held by
 * UserSession and the shared machine id. Results go back to the caller's Handler. The constructor
 * registers the object as its own response listener, so submitConfirm needs an instance built with
 * a live Context and Handler. A failure sends what = -1 and any response sends what = 2, each with
 * a null obj and after a toast.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseConfirmRequest extends BaseRequest implements
		ResponseListener {

	private Context context;
	private Handler handler;

	public CourseConfirmRequest(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		this.setResponseListener(this);
	}

	@Override
	public void onFailure(Object object, int status) {
		Message msg = new Message();
		msg.what = -1;
		msg.obj = null;
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object object, JSONObject json) {
		Message msg = new Message();
		try {
			String state = json.getString("state");
			// State "0" is success. Any other state shows the server's own message text instead.
			if (state.equals("0")) 
			{
				Toast.makeText(context, "已确认授课", Toast.LENGTH_SHORT)
				.show();
			} else 
			{
				Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT)
				.show();
			}

		} catch (JSONException e) {
			Toast.makeText(context, "网络解析错误", Toast.LENGTH_SHORT).show();
		}
		// Reached after both branches and after a JSON parse error, so the handler gets what = 2
		// whether or not the confirm succeeded.
		msg.what = 2;
		msg.obj = null;
		handler.sendMessage(msg);

	}

	public void submitConfirm(String courseid, String comment) {
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;
		Map<String, String> map = new HashMap<String, String>();
		map.put("fun", "Confirm");
		map.put("courseid", courseid);
		map.put("token", UserSession.getInstance().getToken());
		map.put("accountid", UserSession.getInstance().getAccountId());
		map.put("time", lnow + "");
		map.put("comment", comment);
		map.put("mechineid", PianoApp.machineId);
		map.put("sign", SignUtil.sign(map));

		String url = "https://backend.example/v1/Course/Confirm";
		this.post(url, map, null);
	}
}
