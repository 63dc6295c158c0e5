/*
 * Sends and checks phone verification codes for a user. sendPhoneCode identifies the user with
 * account id and token, while checkPhoneCode sends only the phone number, code and device id. Both
 * add appname, fun and a time in seconds, sign the map last and post it, with no response listener
 * set in this class.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.app.AppConstants;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserPhoneCodeRequest extends BaseRequest {
	/**
	 * 获取手机验证码
	 * 
	 * @param accountId
	 *            用户账号id
	 * @param token
	 *            用户token
	 * @param phoneNo
	 *            手机号码
	 * @param mechineId
	 *            设备Id
	 */
	public void sendPhoneCode(String accountId, String token, String phoneNo,
			String mechineId) {
		String url = "https://api.service.example/v1/User/PhoneCode";
		String function = "PhoneCode";
		Map<String, String> params = new HashMap<String, String>();
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		params.put("accountid", accountId);
		params.put("token", token);
		params.put("phoneno", phoneNo);
		params.put("mechineid", mechineId);
		params.put("appname", AppConstants.APP_NAME);
		params.put("fun", function);
		params.put("time", time + "");
		// Signed after every other key is in the map, so any new parameter must be put above this
		// line.
		params.put("sign", SignUtil.sign(params));

		post(url, params, this);
	}

	/**
	 * 验证手机验证码是否正确
	 * 
	 * @param phoneNo
	 *            手机号码
	 * @param code
	 *            验证码
	 * @param mechineId
	 *            设备号
	 */
	public void checkPhoneCode(String phoneNo, String code, String mechineId) {
		// Takes no account id or token, so nothing in this request ties the check to a signed-in
		// account.
		String url = "https://api.service.example/v1/User/CheckPhoneCode";
		String function = "CheckPhoneCode";
		Map<String, String> params = new HashMap<String, String>();
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		params.put("phoneno", phoneNo);
		params.put("code", code);
		params.put("mechineid", mechineId);
		params.put("appname", AppConstants.APP_NAME);
		params.put("fun", function);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));

		post(url, params, this);
	}
}
