/*
 * Sends a change of brand or teacher information for a target id, with every request value fixed
 * when the object is built. modifyBrandOrTeacher signs and posts those values while a loading
 * dialog shows. onResponse closes the dialog and passes the server's state and message to the
 * Handler as a map under what 21. onFailure only closes the dialog and shows a toast, sending no
 * message.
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

public class ModifyBrandOrTeacherRequest extends BaseRequest implements
		ResponseListener {
	private Context context;
	private Handler handler;
	private String url;
	private String function;
	private String accountId;
	private String token;
	private String targetId;
	private String type;
	private String content;
	private String contact;

	private LoadingDialog loadingDialog;
	/**
	 * Raw HashMap with the keys state and message; replaced on every response, and null when
	 * either key is missing.
	 */
	private HashMap result;

	public ModifyBrandOrTeacherRequest(Context context, Handler handler,
			String accountId, String token, String targetId, String type,
			String content, String contact) {
		this.context = context;
		this.handler = handler;
		this.accountId = accountId;
		this.token = token;
		this.targetId = targetId;
		this.type = type;
		this.content = content;
		this.contact = contact;
		setResponseListener(this);
		loadingDialog = new LoadingDialog();
	}

	@Override
	public void onFailure(Object tag, int errorCode) {
		loadingDialog.dialog.cancel();
		Toast.makeText(context, "网络不正常！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(Object tag, JSONObject response) {
		loadingDialog.dialog.cancel();
		// A new map each time, so a handler still holding an earlier result never sees it change.
		result = new HashMap();
		try {
			result.put("state", response.getString("state"));
			result.put("message", response.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		Message msg = new Message();
		msg.what = 21;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * 修改品牌/老师信息，参数取自构造方法
	 */
	public void modifyBrandOrTeacher() {
		// Because the constructor fixes all values, calling this again resends the same change
		// with a fresh time and signature.
		Map<String, String> params = new HashMap<String, String>();
		long time = Calendar.getInstance().getTimeInMillis() / 1000;
		url = "https://api.service.example/v1/RecordVideo/ModifyBrandOrTeacher";
		function = "ModifyBrandOrTeacher";

		params.put("accountid", accountId);
		params.put("token", token);
		params.put("id", targetId);
		params.put("type", type);
		params.put("content", content);
		params.put("contact", contact);
		params.put("ostype", "3");
		params.put("platform", "3");
		params.put("fun", function);
		params.put("mechineid", PianoApp.machineId);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));
		this.loadingDialog.show(this.context);
		post(url, params, this);
	}
}
