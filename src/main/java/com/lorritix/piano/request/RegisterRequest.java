/*
 * Registers a new account by phone or email with a verification code, showing a loading dialog
 * during the call. regist encrypts the password, adds device details and signs the map before
 * posting. The callbacks close the dialog and send what 6 to the Handler. That message carries the
 * raw response JSON on any server reply and null on a network failure.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.app.DeviceInfo;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.ui.LoadingDialog;
import com.lorritix.piano.util.PasswordEncryptor;
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterRequest extends BaseRequest implements ResponseListener {
	private Context context;
	private Handler handler;
	private LoadingDialog loadingDialog;

	public RegisterRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		setResponseListener(this);
		loadingDialog = new LoadingDialog();
	}

	/**
	 * @param account
	 *            账号，使用手机注册时为手机号，否则为邮箱
	 * @param password
	 *            密码
	 * @param loginType
	 *            1 手机，其他为邮箱
	 * @param code
	 *            验证码
	 */
	public void regist(Context context, String account, String password,
			String loginType, String code) {
		String url = "https://api.service.example/v1/Account/Regist";
		String function = "Regist";
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		Map<String, String> params = new HashMap<String, String>();
		// If encryption throws, the password key is left out and the request is still signed and
		// sent without it.
		try {
			params.put("password", PasswordEncryptor.encrypt(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: loginType "1" sends the account as phoneno; "2" or any other value sends it as
		// email, while logintype carries the raw value either way.
		if (loginType.equals("1")) {
			params.put("phoneno", account);
		} else {
			params.put("email", account);
		}
		params.put("code", code);
		params.put("ostype", "Android");
		// The context argument is used only for device details; the dialog below uses the one
		// given to the constructor.
		params.put("osvers", DeviceInfo.getInstance(context).getOsVersion());
		params.put("device", DeviceInfo.getInstance(context).getDevice());
		params.put("appvers", DeviceInfo.getInstance(context).getAppVersion());
		params.put("logintype", loginType);
		params.put("fun", function);
		params.put("platform", "3");
		params.put("mechineid", PianoApp.machineId);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));

		loadingDialog.show(this.context);
		post(url, params, this);
	}

	@Override
	public void onFailure(Object tag, int errorCode) {
		loadingDialog.dialog.cancel();
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
		Message msg = new Message();
		msg.what = 6;
		msg.obj = null;
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object tag, JSONObject response) {
		// The state is not checked here, so the handler must read it from the JSON string; a null
		// response sends nothing and does not reach the cancel call.
		if (response != null) {
			loadingDialog.dialog.cancel();
			Message msg = new Message();
			msg.what = 6;
			msg.obj = response.toString();
			handler.sendMessage(msg);
		}
	}
}
