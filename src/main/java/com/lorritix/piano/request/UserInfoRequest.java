/*
 * Builds signed requests for the user's profile: updating it, showing it, and submitting a request
 * to find a teacher. Each method fills a fresh map with its own parameters plus appname, fun and a
 * time in seconds, computes the signature over that map last, and posts it. The caller supplies
 * the device id, account id and token. This class sets no response listener of its own.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.app.AppConstants;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserInfoRequest extends BaseRequest {

	/**
	 * 完善资料
	 * 
	 * @param accountId
	 *            账户ID
	 * @param nickName
	 *            昵称
	 * @param realName
	 *            真实姓名
	 * @param phoneNo
	 *            手机号
	 * @param gender
	 *            性别
	 * @param email
	 *            邮箱
	 * @param address
	 *            地址
	 * @param token
	 *            账户TOKEN
	 * @param mechineId
	 *            设备号
	 */
	public void updateUserInfo(String accountId, String nickName,
			String realName, String phoneNo, String gender, String email,
			String address, String token, String mechineId) {
		String url = "https://api.service.example/v1/User/UpdateUserInfo";
		String function = "UpdateUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		// Seconds since the epoch, with the milliseconds dropped by integer division, so
		// 12,345,678 ms becomes 12345.
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		params.put("accountid", accountId);
		params.put("nickname", nickName);
		params.put("realname", realName);
		params.put("phoneno", phoneNo);
		params.put("gender", gender);
		params.put("email", email);
		params.put("address", address);
		params.put("appname", AppConstants.APP_NAME);
		params.put("token", token);
		params.put("mechineid", mechineId);
		params.put("fun", function);
		params.put("time", time + "");
		// Every value above, including appname, is in the map when the signature is computed; a
		// parameter added after this line would be sent but left out of what SignUtil.sign saw.
		params.put("sign", SignUtil.sign(params));
		post(url, params, this);
	}

	/***
	 * 用户发起找老师请求
	 * 
	 * @param mechineId
	 *            设备号
	 * @param accountId
	 *            用户id
	 * @param token
	 *            用户token
	 * @param stuPhone
	 *            学生手机号码
	 * @param stuName
	 *            学生名
	 * @param courseAddress
	 *            上课地址
	 * @param otherRequire
	 *            其他要求
	 * @param teachWay
	 *            课程方式
	 * @param coursePrice
	 *            课时费
	 * @param teaGender
	 *            老师性别
	 * @param teaExperience
	 *            经验
	 * @param teaType
	 *            老师类型
	 * @param teachObject
	 *            用户类型
	 */
	public void findTeacher(String mechineId, String accountId, String token,
			String stuPhone, String stuName, String courseAddress,
			String otherRequire, String teachWay, String coursePrice,
			String teaGender, String teaExperience, String teaType,
			String teachObject) {
		// The thirteen caller values are sent as given, each under a lowercase key, for example
		// teaGender under teagender.
		String url = "https://api.service.example/v1/BT/FindTeacher";
		String function = "FindTeacher";
		Map<String, String> params = new HashMap<String, String>();
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		// The order of these puts does not matter, since the map is only read when sign is
		// computed below; only sign itself must come last.
		params.put("fun", function);
		params.put("appname", AppConstants.APP_NAME);
		params.put("mechineid", mechineId);
		params.put("time", time + "");
		params.put("accountid", accountId);
		params.put("token", token);
		params.put("stuphone", stuPhone);
		params.put("stuname", stuName);
		params.put("courseaddress", courseAddress);
		params.put("otherrequire", otherRequire);
		params.put("teachway", teachWay);
		params.put("courseprice", coursePrice);
		params.put("teagender", teaGender);
		params.put("teaexperience", teaExperience);
		params.put("teatype", teaType);
		params.put("teachobject", teachObject);
		params.put("sign", SignUtil.sign(params));

		post(url, params, this);
	}

	/**
	 * Reads the profile with just the account id, token and device id; unlike the other two
	 * methods it sends no user fields.
	 */
	public void showUserInfo(String accountId, String token, String mechineId) {
		String url = "https://api.service.example/v1/User/ShowUserInfo";
		String function = "ShowUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		long time = Calendar.getInstance().getTimeInMillis() / 1000;
		params.put("accountid", accountId);
		params.put("token", token);
		params.put("mechineid", mechineId);
		params.put("appname", AppConstants.APP_NAME);
		params.put("fun", function);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));
		post(url, params, this);
	}
}
