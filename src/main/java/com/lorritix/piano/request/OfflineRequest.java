/*
 * Sends a GetOffline call identified only by the machine id and forwards the reply's state string
 * to the Handler as what = 51. A network failure sends no message at all.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRequest extends BaseRequest implements ResponseListener {

	private Handler handler;
	private Context context;

	public OfflineRequest(Context context, Handler handler)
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
		Message msg = new Message();
		msg.what = 51;
		String state = null;
		try {
			state = json.getString("state");
			// obj is the raw state text, such as "0". If the reply lacks state it is null, so the
			// receiver has to handle both cases.
			msg.obj = state;
		} catch (JSONException e) {
			e.printStackTrace();
			msg.obj = null;
		}
		handler.sendMessage(msg);


	}

	public void requestOffline()
	{
		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;
		map.put("mechineid", PianoApp.machineId);
		map.put("fun", "GetOffline");
		map.put("time", lnow + "");
		map.put("platform", "3");
		map.put("sign", SignUtil.sign(map));

		String url = "http://backend.example/v1/Active/GetOffline";
		this.post(url, map, this);
	}
}
