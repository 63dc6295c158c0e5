/*
 * Posts a signed MapDistribution call carrying the caller's appname, type and top as decimal
 * strings, with this object as the post's last argument. No response listener is registered in
 * this class.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MapDistributionRequest extends BaseRequest {

	public void requestMapDistribution(String appname, int type, int top)
	{
		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;

		map.put("appname", appname);
		map.put("type", type + "");
		map.put("top", top + "");
		map.put("fun", "MapDistribution");
		map.put("time", lnow + "");
		map.put("platform", "3");
		map.put("sign", SignUtil.sign(map));

		String url = "http://backend.example/v1/BT/MapDistribution";
		this.post(url, map, this);
	}
}
