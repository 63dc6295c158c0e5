/*
 * Resets an account's password using a phone verification code, showing a loading dialog during
 * the call. resetPassword encrypts the new password and signs the map before posting. Both
 * callbacks close the dialog and send the caller-chosen messageWhat to the Handler. That message
 * carries the raw response JSON on a server reply and null on a network failure.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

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
 * 通过手机验证码重置密码
 */
public class ResetPasswordRequest extends BaseRequest implements
		ResponseListener {
	private Context context;
	private Handler handler;
	private int messageWhat;
	private LoadingDialog loadingDialog;

	public ResetPasswordRequest(Context context, Handler handler,
			int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
		setResponseListener(this);
		loadingDialog = new LoadingDialog();
	}

	/**
	 * @param phone
	 *            手机号码
	 * @param password
	 *            新密码
	 * @param code
	 *            验证码
	 */
	public void resetPassword(Context context, String phone, String password,
			String code) {
		String url = "https://api.service.example/v1/Account/RestPassword_Phone";
		String function = "RestPassword_Phone";
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneno", phone);
		params.put("code", code);
		// If encryption throws, newpwd is left out and the request is still signed and sent.
		try {
			params.put("newpwd", PasswordEncryptor.encrypt(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("fun", function);
		params.put("platform", "3");
		params.put("mechineid", PianoApp.machineId);
		params.put("time", time + "");
		// Signed last, after every other parameter is in the map.
		params.put("sign", SignUtil.sign(params));

		loadingDialog.show(this.context);
		post(url, params, this);
	}

	@Override
	public void onFailure(Object tag, int errorCode) {
		loadingDialog.dialog.cancel();
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = null;
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object tag, JSONObject response) {
		// The state is not checked here; the handler must read it from the JSON string.
		if (response != null) {
			loadingDialog.dialog.cancel();
			Message msg = new Message();
			msg.what = messageWhat;
			msg.obj = response.toString();
			handler.sendMessage(msg);
		}
		// Also runs when response is null, so the dialog closes even though no message is sent.
		loadingDialog.dialog.cancel();
	}
}
