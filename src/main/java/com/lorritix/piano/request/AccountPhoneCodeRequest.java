/*
 * Asks the server to send a verification code to a phone number, with a loading dialog shown
 * during the call. The constructor registers this object as its own response listener, so the post
 * made by requestPhoneCode comes back to onResponse or onFailure here. Both callbacks report to
 * the caller's Handler under the messageWhat given at construction.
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
import com.lorritix.piano.util.SignUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求手机验证码
 */
public class AccountPhoneCodeRequest extends BaseRequest implements
		ResponseListener {
	private Context context;
	private Handler handler;
	private int messageWhat;
	private LoadingDialog loadingDialog;

	public AccountPhoneCodeRequest(Context context, Handler handler,
			int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
		setResponseListener(this);
		loadingDialog = new LoadingDialog();
	}

	@Override
	public void onFailure(Object tag, int errorCode) {
		loadingDialog.dialog.cancel();
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
		// Failure uses the same what code as success but with obj null, so the handler must test
		// obj to tell the two apart.
		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = null;
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object tag, JSONObject response) {
		try {
			// Only state "0" reaches the handler, carrying the response as a JSON string; any
			// other state only shows the server's message, and a JSONException is only logged, so
			// in those cases the handler gets nothing.
			if (response.getString("state").equals("0")) {
				Message msg = Message.obtain();
				msg.obj = response.toString();
				msg.what = messageWhat;
				handler.sendMessage(msg);
			} else {
				Toast.makeText(context, response.getString("message"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingDialog.dialog.cancel();
	}

	/**
	 * @param phone
	 *            手机号码
	 * @param mode
	 *            模式
	 */
	public void requestPhoneCode(String phone, String mode) {
		String url = "https://api.service.example/v1/Account/PhoneCode";
		String function = "PhoneCode";
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneno", phone);
		params.put("mode", mode);
		params.put("fun", function);
		params.put("platform", "3");
		params.put("mechineid", PianoApp.machineId);
		params.put("time", time + "");
		// The signature is taken from the map as filled so far, so every other parameter must be
		// put above this line.
		params.put("sign", SignUtil.sign(params));

		loadingDialog.show(context);
		post(url, params, this);
	}
}
