/*
 * Searches recorded videos one page at a time and delivers each page to a Handler as a list of
 * VideoRecord under what 34, with the page number in arg1. searchRecordVideos stores the requested
 * page index in a field that both callbacks read later. A loading dialog is shown and closed only
 * for the first page. Because that field is shared, one instance should carry one search at a
 * time: a second call before the first reply overwrites it, and the first reply is then reported
 * with the second page's number.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.model.VideoRecord;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.ui.LoadingDialog;
import com.lorritix.piano.util.SignUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordVideoSearchRequest extends BaseRequest implements
		ResponseListener {
	private Context context;
	private Handler handler;
	private LoadingDialog loadingDialog;
	/**
	 * Must be a decimal integer string such as "2", since both callbacks pass it to
	 * Integer.parseInt for arg1; any other text throws there.
	 */
	private String pageIndex;

	public RecordVideoSearchRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		setResponseListener(this);

		loadingDialog = new LoadingDialog();
	}

	@Override
	public void onFailure(Object tag, int errorCode) {
		// The dialog is only shown when the page is "1", so it is only cancelled then.
		if ("1".equals(pageIndex)) {
			loadingDialog.dialog.cancel();
		}
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
		Message msg = new Message();
		msg.what = 34;
		msg.obj = null;
		msg.arg1 = Integer.parseInt(pageIndex);
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Object tag, JSONObject response) {
		// Stays empty for a state other than "0", so in that case the handler gets an empty list,
		// not null.
		List<VideoRecord> data = new ArrayList<VideoRecord>();
		try {
			if (response.getString("state").equals("0")) {
				JSONArray array = response.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					VideoRecord videoRecord = new VideoRecord();

					// Every field is required: a single missing key in any record throws, and the
					// whole page is replaced by null.
					videoRecord.setUploadDate(object.getString("UploadDate"));
					videoRecord.setUserAvatar(object.getString("UserAvatar"));
					videoRecord.setTeacherName(object.getString("TeacherName"));
					videoRecord.setBookName(object.getString("BookName"));
					videoRecord.setRecordName(object.getString("RecordName"));
					videoRecord.setStaffId(object.getString("StaffID"));
					videoRecord.setAccountId(object.getString("AccountID"));
					videoRecord.setRecordId(object.getString("RecordID"));
					videoRecord.setPraiseCount(object.getString("PraiseCount"));
					videoRecord.setComment(object.getString("Comment"));
					videoRecord.setOrganization(object.getString("Organization"));
					videoRecord.setUnitPrice(object.getString("UnitPrice"));
					videoRecord.setStaffName(object.getString("StaffName"));
					videoRecord.setMarkResult(object.getString("MarkResult"));
					videoRecord.setStatus(object.getString("Status"));
					videoRecord.setBookId(object.getString("BookID"));
					videoRecord.setCategory(object.getString("Category"));
					videoRecord.setFileType(object.getString("FileType"));
					videoRecord.setAccountName(object.getString("AccountName"));
					videoRecord.setRecordUrl(object.getString("RecordUrl"));
					videoRecord.setCommentCount(object.getString("CommentCount"));
					data.add(videoRecord);
				}
			}
		} catch (JSONException e) {
			Toast.makeText(context, "网络解析错误", Toast.LENGTH_SHORT).show();
			data = null;
		}

		if ("1".equals(pageIndex)) {
			loadingDialog.dialog.cancel();
		}

		Message msg = new Message();
		msg.what = 34;
		msg.obj = data;
		// Example: a search for page "3" arrives with arg1 3 and no dialog change; a null obj with
		// that arg1 means page 3 failed.
		msg.arg1 = Integer.parseInt(pageIndex);
		handler.sendMessage(msg);
	}

	public void searchRecordVideos(String searchKey, String searchType,
			String pageIndex, String pageSize) {
		this.pageIndex = pageIndex;
		String url = "http://api.service.example/v1/RecordVideo/Search";
		String function = "Search";
		long time = Calendar.getInstance().getTimeInMillis() / 1000;

		Map<String, String> params = new HashMap<String, String>();
		params.put("searchkey", searchKey);
		params.put("searchtype", searchType);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		params.put("fun", function);
		params.put("time", time + "");
		params.put("sign", SignUtil.sign(params));

		// 只有第一页显示加载框
		if ("1".equals(pageIndex)) {
			loadingDialog.show(context);
		}
		post(url, params, this);
	}
}
