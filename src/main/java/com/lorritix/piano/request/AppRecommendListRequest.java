/*
 * Fetches one page of recommended apps and hands it to a Handler as a list of maps, each holding
 * the keys ID, Title, LogoUrl and AppLink. getAppRecommendList signs and posts the page request.
 * The callbacks, wired in the constructor, always send message what 36, with the list on a parsed
 * reply and null on failure.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.util.SignUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRecommendListRequest extends BaseRequest implements
		ResponseListener {
	private Context context;
	private Handler handler;

	public AppRecommendListRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		setResponseListener(this);
	}

	public void getAppRecommendList(int pageIndex, int pageSize) {
		String url = "http://api.service.example/v1/Syshelp/GetAppRecommendList";
		String function = "GetAppRecommendList";
		Map<String, String> params = new HashMap<String, String>();
		// Seconds since the epoch; integer division drops the milliseconds, so 12,345,678 ms
		// becomes 12345.
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		params.put("category", "3");
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		params.put("fun", function);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));
		post(url, params, this);
	}

	@Override
	public void onFailure(Object tag, int errorCode) {
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
		Message msg = new Message();
		msg.what = 36;
		msg.obj = null;
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object tag, JSONObject response) {
		// Starts empty, so a state other than "0" delivers an empty list rather than null.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		try {
			String state = response.getString("state");
			// The value is unused, but a response without a message key throws here and the whole
			// result becomes null.
			response.getString("message");
			if (state.equals("0")) {
				JSONArray array = response.getJSONArray("data");
				int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject object = array.getJSONObject(i);
					String id = object.getString("ID");
					String title = object.getString("Title");
					String logoUrl = object.getString("LogoUrl");
					String appLink = object.getString("AppLink");
					Map<String, String> map = new HashMap<String, String>();
					map.put("ID", id);
					map.put("Title", title);
					map.put("LogoUrl", logoUrl);
					map.put("AppLink", appLink);
					data.add(map);
				}
			}
		} catch (Exception e) {
			// Any missing field in any item discards the whole page, not just that item.
			data = null;
			Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
		}
		Message msg = new Message();
		msg.what = 36;
		msg.obj = data;
		handler.sendMessage(msg);
	}
}
