/*
 * Builds and posts the same signed page request for recommended apps as AppRecommendListRequest,
 * with the signature computed last over every other parameter. Unlike that class it sets no
 * response listener and defines no callbacks of its own.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AppRecommendRequest extends BaseRequest {

	public void getAppRecommendList(int pageIndex, int pageSize) {
		String url = "http://api.service.example/v1/Syshelp/GetAppRecommendList";
		String function = "GetAppRecommendList";
		Map<String, String> params = new HashMap<String, String>();
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		params.put("category", "3");
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		params.put("fun", function);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));
		post(url, params, this);
	}
}
