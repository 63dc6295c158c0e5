/*
 * Fetches one page of IODetail records for the account and token given to the constructor and
 * hands the parsed list to the Handler under the caller's messageWhat. The server's state, message
 * and remark are copied onto every record. An empty data string yields a single placeholder record
 * with all other fields empty, so a parsed reply always delivers at least one entry. A parse error
 * delivers null instead of a list. A network failure only shows a toast and sends nothing.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.app.AppConstants;
import com.lorritix.piano.app.DeviceInfo;
import com.lorritix.piano.model.IoRecord;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.util.SignUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IoDetailRequest extends BaseRequest implements ResponseListener {

	private Handler handler;
	private Context context;
	private int messageWhat;

	private String url;
	private String function;
	private String accountId;
	private String token;
	private int pageIndex;
	private int pageSize;
	private boolean loadFirst;
	/**
	 * Never cleared here, so a second reply on the same instance appends to the records of the
	 * first.
	 */
	private ArrayList<IoRecord> records = new ArrayList<IoRecord>();

	public IoDetailRequest(Context context, Handler handler, boolean loadFirst,
			String accountId, String token, int pageIndex, int pageSize,
			int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.accountId = accountId;
		this.token = token;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.messageWhat = messageWhat;
		this.loadFirst = loadFirst;

		this.setResponseListener(this);
	}

	@Override
	public void onFailure(Object object, int status) {
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(Object object, JSONObject json) {

		try {
			String state = json.getString("state");
			String message = json.getString("message");
			String remark = json.getString("remark");
			String data = json.getString("data");

			// The data field arrives as a string. An empty one means no rows; otherwise it is
			// parsed as JSON array text.
			if (data.equals("")) {
				IoRecord ioRecord = new IoRecord();
				ioRecord.setState(state);
				ioRecord.setMessage(message);
				ioRecord.setRemark(remark);
				ioRecord.setId("");
				ioRecord.setBeanCount("");
				ioRecord.setComment("");
				ioRecord.setCreateDate("");
				ioRecord.setIo("");
				ioRecord.setLastGoldBean("");
				ioRecord.setTransCategoryDesc("");

				records.add(ioRecord);
			} else {

				// A row missing any of the seven keys throws, and the catch below replaces the
				// whole list with null, dropping rows already added.
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					IoRecord ioRecord = new IoRecord();
					ioRecord.setState(state);
					ioRecord.setMessage(message);
					ioRecord.setRemark(remark);
					ioRecord.setId(jsonObject.getString("ID"));
					ioRecord.setBeanCount(jsonObject.getString("BeanCount"));
					ioRecord.setComment(jsonObject.getString("Comment"));
					ioRecord.setCreateDate(jsonObject.getString("CreateDate"));
					ioRecord.setIo(jsonObject.getString("IO"));
					ioRecord.setLastGoldBean(jsonObject.getString("LastGoldBean"));
					ioRecord.setTransCategoryDesc(jsonObject.getString("TransCategoryDesc"));

					records.add(ioRecord);
				}
			}
		} catch (Exception e) {
			records = null;
		}

		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = records;
		handler.sendMessage(msg);
	}

	public void requestIoDetail() {

		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;
		url = "https://backend.example/v1/GB/IODetail";
		function = "IODetail";
		map.put("accountid", this.accountId);
		map.put("token", this.token);
		// pagetimestamp comes from UserSession rather than from the constructor, so every paging
		// request shares the same value.
		map.put("pagetimestamp", UserSession.getInstance().getPageTimestamp() + "");
		map.put("pageindex", this.pageIndex + "");
		map.put("pagesize", this.pageSize + "");
		map.put("appname", AppConstants.APP_NAME);
		map.put("mechineid",
				DeviceInfo.getInstance(this.context).getMachineId());

		map.put("fun", function);
		map.put("time", lnow + "");
		map.put("platform", "3");
		map.put("sign", SignUtil.sign(map));

		this.post(url, map, this);
	}

}
