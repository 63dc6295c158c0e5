/*
 * Requests a mail check code with a GetMailCheckCode call while a LoadingDialog is shown, and
 * passes the outcome to the Handler under the caller's messageWhat. The dialog is shown in
 * requestMailCheckCode and cancelled in both callbacks, so each request must reach one of them for
 * it to close. On a response the handler gets the whole reply JSON as a string; on failure it gets
 * null after a toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MailCheckCodeRequest extends BaseRequest implements ResponseListener {

	private Handler handler;
	private Context context;
	private int messageWhat;
	private LoadingDialog loadingDialog;

	public MailCheckCodeRequest(Context context, Handler handler, int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.setResponseListener(this);
		loadingDialog = new LoadingDialog();
	}

	@Override
	public void onFailure(Object object, int status) {
		loadingDialog.dialog.cancel();
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();

		// 自定义一个消息。带上结果。
		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = null;
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object object, JSONObject json) {
		String state;
		String data;
		try {
			state = json.getString("state");
			// A non-zero state shows the server's message, but the full JSON is still sent below.
			// The receiver must therefore check state itself.
			if (state.equals("0")) {
				data = json.getString("data");
			} else {
				Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingDialog.dialog.cancel();

		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = json.toString();
		handler.sendMessage(msg);
	}

	public void requestMailCheckCode() {

		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;

		map.put("fun", "GetMailCheckCode");
		map.put("platform", "3");
		map.put("mechineid", PianoApp.machineId);
		map.put("time", lnow + "");
		// The signature is computed from the four parameters above, before sign itself is added,
		// so any parameter put after this line is not passed to it.
		map.put("sign", SignUtil.sign(map));
		loadingDialog.show(context);

		String url = "http://backend.example/v1/Account/GetMailCheckCode";
		this.post(url, map, this);
	}
}
