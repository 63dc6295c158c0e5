/*
 * Loads the recorded videos of one teacher with a GetTeacherVideoList call and hands the list to
 * the Handler as what = 28. An empty data string produces a list holding one TeacherVideo with
 * only state and message set, so a parsed reply always yields at least one element. Any parse
 * error sends null instead. A network failure only shows a toast and sends no message.
 */
package com.lorritix.piano.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.model.TeacherVideo;
import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.net.ResponseListener;
import com.lorritix.piano.util.SignUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherVideoListRequest extends BaseRequest implements ResponseListener {

	private Handler handler;
	private Context context;
	private String url;
	private String function;
	private String accountId;
	private String token;
	private String teacherId;
	/**
	 * Replaced with a new list on every reply, so it holds only the latest result, or null after a
	 * failed parse.
	 */
	List<TeacherVideo> videos;

	public TeacherVideoListRequest(Context context, Handler handler, String accountId, String token, String teacherId)
	{
		this.context = context;
		this.handler = handler;
		this.accountId = accountId;
		this.token = token;
		this.teacherId = teacherId;

		this.setResponseListener(this);
	}

	@Override
	public void onFailure(Object object, int status) {
		Toast.makeText(context, "网络不正常", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(Object object, JSONObject json) 
	{
		try 
		{
			videos = new ArrayList<TeacherVideo>();
			TeacherVideo video = new TeacherVideo();
			// Both state and message must be present. If either is missing, the catch sends null.
			video.state = json.getString("state");
			video.message = json.getString("message");

			String data = json.getString("data");
			if (data.equals("")) {
				videos.add(video);
			} else {

				// A row lacking any of the fourteen keys throws and discards the whole list,
				// including rows already added.
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					TeacherVideo temp = new TeacherVideo();
					// Rows copy state but not message, so only the placeholder entry carries the
					// server's message.
					temp.state = video.state;
					temp.videoId = jsonObject.getString("VideoID");
					temp.teacherId = jsonObject.getString("TeacherID");
					temp.videoType = jsonObject.getString("VideoType");
					temp.videoSummary = jsonObject.getString("VideoSummary");
					temp.videoImage = jsonObject.getString("VideoImage");
					temp.videoPath = jsonObject.getString("VideoPath");
					temp.videoUnitPrice = jsonObject.getString("VideoUnitPrice");
					temp.totalPv = jsonObject.getString("TotalPV");
					temp.totalBuy = jsonObject.getString("TotalBuy");
					temp.totalLike = jsonObject.getString("TotalLike");
					temp.isFree = jsonObject.getString("IsFree");
					temp.isLike = jsonObject.getString("IsLike");
					temp.status = jsonObject.getString("Status");
					temp.createDate = jsonObject.getString("CreateDate");

					videos.add(temp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			videos = null;
		}
		Message msg = new Message();
		msg.what = 28;
		msg.obj = videos;
		handler.sendMessage(msg);
	}

	public void requestTeacherVideos() 
	{
		Map<String, String> map = new HashMap<String, String>();
		long lnow = Calendar.getInstance().getTimeInMillis() / 1000;
		url = "https://backend.example/v1/RecordVideo/GetTeacherVideoList";
		function = "GetTeacherVideoList";
		map.put("accountid", this.accountId);
		map.put("token", this.token);
		// teacherid selects whose videos are listed. The account id and token come from the
		// constructor rather than from UserSession.
		map.put("teacherid", this.teacherId);
		map.put("time", lnow + "");
		map.put("fun", function);
		map.put("mechineid", PianoApp.machineId);
		map.put("platform", "3");
		map.put("sign", SignUtil.sign(map));

		this.post(url, map, this);
	}
}
