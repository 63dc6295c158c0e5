/*
 * Sends an email address and a mail check code in a VerifyMailCodeForRestPassword call while a
 * LoadingDialog is shown, and returns the outcome to the Handler under the caller's messageWhat.
 * The dialog is shown just before posting and cancelled in either callback. A response is passed
 * on as its whole JSON text; a failure sends null after a toast.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.util.SignUtil;
import com.lorritix.piano.ui.LoadingDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyMailCodeRequest extends BaseRequest implements ResponseListener {

	private Handler handler;
	private Context context;
	private int messageWhat;
	private LoadingDialog loadingDialog;

	public VerifyMailCodeRequest(Context context, Handler handler, int messageWhat)
	{
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.setResponseListener(this);
		loadingDialog = new LoadingDialog();
	}

	public void requestVerifyCode(Context context, String email, String mailcheckcode) {
		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;

		map.put("email", email);
		map.put("code", mailcheckcode);
		map.put("fun", "VerifyMailCodeForRestPassword");
		map.put("platform", "3");
		map.put("mechineid", PianoApp.machineId);
		map.put("time", lnow + "");
		map.put("sign", SignUtil.sign(map));
		// The dialog is shown on the Context given to the constructor.
		loadingDialog.show(this.context);

		String url = "https://backend.example/v1/Account/VerifyMailCodeForRestPassword";
		this.post(url, map, this);
	}

	@Override
	public void onFailure(Object object, int status) {
		loadingDialog.dialog.cancel();
		Toast.makeText(this.context, "网络不正常", Toast.LENGTH_SHORT).show();

		// 自定义一个消息。带上结果。
		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = null;
		this.handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object object, JSONObject json) 
	{
		// A null reply sends no message, but the dialog is still cancelled below.
		if( json != null) {

			loadingDialog.dialog.cancel();
			Message msg = new Message();
			msg.what = messageWhat;
			msg.obj = json.toString();
			handler.sendMessage(msg);
		}
		loadingDialog.dialog.cancel();
	}
}
