/*
 * Writes a visit log entry with device and app details from DeviceInfo, using the machine id both
 * as accountid and as mechineid. sendVisitLog remembers the visit type. The callbacks report to
 * the Handler as what = 17 only when that type is "1". They send the reply's state text on a
 * response, and null on failure or when state cannot be read. sendVisitLog must run before any
 * callback, since both callbacks read visitType.
 */
package com.lorritix.piano.request;

import android.os.Handler;
import android.os.Message;

import com.lorritix.piano.app.AppConstants;
import com.lorritix.piano.app.DeviceInfo;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VisitLogRequest extends BaseRequest implements ResponseListener {

	private Handler handler;
	private String visitType;

	public VisitLogRequest(Handler handler)
	{
		this.handler = handler;
		this.setResponseListener(this);
	}

	public void sendVisitLog(DeviceInfo deviceinfo, String in_visittype)
	{
		// Kept in a field because the callbacks receive no visit type. A second call on the same
		// instance overwrites the value that an earlier reply will be checked against.
		visitType = in_visittype;

		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis()/1000;
		map.put("accountid", PianoApp.machineId);
		map.put("visittype", in_visittype);
		map.put("ostype", deviceinfo.getOsType());
		map.put("sysvers", deviceinfo.getSystemVersion());
		map.put("device", deviceinfo.getDevice());
		map.put("appvers", deviceinfo.getAppVersion());
		map.put("marketid", AppConstants.MARKET_ID);
		map.put("manufacturer", deviceinfo.getManufacturer());
		map.put("model", deviceinfo.getModel());
		map.put("appvers", deviceinfo.getAppVersion());
		map.put("fun", "WriteVisitLog");
		map.put("platform", "3");
		map.put("mechineid", PianoApp.machineId);
		map.put("time", lnow + "");
		map.put("sign", SignUtil.sign(map));
		this.post("http://backend.example/v1/Log/WriteVisitLog", map, this);
	}

	// Only visit type "1" reports its result to the handler.
	@Override
	public void onFailure(Object object, int status) {
		if(visitType.equals("1"))
		{
			Message msg = new Message();
			msg.what = 17;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResponse(Object object, JSONObject json) 
	{
		// Stays null when state is missing, so the handler then gets null just as it does on
		// failure.
		String resultString = null;
		try {
			resultString = json.getString("state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(visitType.equals("1"))
		{
			Message msg = new Message();
			msg.what = 17;
			msg.obj = resultString;
			handler.sendMessage(msg);
		}
	}
}
