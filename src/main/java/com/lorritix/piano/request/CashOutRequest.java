/*
 * Builds a signed CashOut call from the caller's account, token, payout account details, category
 * and amount, then posts it. No response listener is registered, so this class does nothing with
 * the reply.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CashOutRequest extends BaseRequest {

	public void requestCashOut(String appvers, String accountid, String token, String cashaccount, String cashaccountname, int category, int num)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Current time in whole seconds. The division truncates, so 1999 ms becomes 1.
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;
		map.put("appvers", appvers);
		map.put("accountid", accountid);
		map.put("token", token);
		map.put("cashaccount", cashaccount);
		map.put("cashaccountname", cashaccountname);
		map.put("category", category + "");
		map.put("num", num + "");
		map.put("fun", "CashOut");
		map.put("time", lnow + "");
		map.put("sign", SignUtil.sign(map));

		String url = "https://backend.example/v1/GB/CashOut";
		this.post(url, map, null);
	}
}
