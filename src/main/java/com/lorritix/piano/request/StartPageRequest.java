/*
 * Asks for start page images for this app, machine and screen size. On a state "0" reply it stores
 * the first ImageUrl in UserSession and starts StartPageImageTask on a new thread with this
 * request. State "1" clears the stored URL. Any other state, a parse error or a network failure
 * leaves it unchanged. The ImageLoader built in the constructor is kept in the package-visible
 * cache field.
 */
package com.lorritix.piano.request;

import android.content.Context;

import com.lorritix.piano.app.AppConstants;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.util.ImageLoader;
import com.lorritix.piano.util.SignUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartPageRequest extends BaseRequest implements ResponseListener {
	private Context context;
	ImageLoader cache;

	public StartPageRequest(Context context) {
		this.context = context;
		cache = new ImageLoader(context);
		this.setResponseListener(this);
	}

	@Override
	public void onFailure(Object object, int status) {
	}

	@Override
	public void onResponse(Object object, JSONObject json) {
		String state;
		List<String> imageUrls = new ArrayList<String>();
		try {
			state = json.getString("state");
			if ("0".equals(state)) {
				JSONArray jsonArray = json.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					// 图片的地址列表
					imageUrls.add(jsonArray.getJSONObject(i).getString(
							"ImageUrl"));
				}
				// Only the first URL is kept. An empty data array stores "" but still starts the
				// image task.
				UserSession.getInstance().setStartPageImageUrl(imageUrls.isEmpty() ? "" : imageUrls.get(0));
				new Thread(new StartPageImageTask(this)).start();
			} else if ("1".equals(state)) {

				UserSession.getInstance().setStartPageImageUrl("");
			}
		} catch (JSONException e) {
		}
	}

	public void requestStartPage() {
		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;

		map.put("appname", AppConstants.APP_NAME);
		map.put("mechineid", PianoApp.machineId);
		// Screen size as width*height: 1080 and 1920 give "1080*1920".
		map.put("ratio", PianoApp.screenWidth + "*" + PianoApp.screenHeight);
		map.put("platform", "3");
		map.put("fun", "StartPage");
		map.put("time", lnow + "");
		map.put("sign", SignUtil.sign(map));

		String url = "http://backend.example/v1/Ad/StartPage";
		this.post(url, map, this);
	}

}
