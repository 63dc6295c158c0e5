/*
 * List adapter for teachers. Each row shows the name, VIP and authentication badges, the avatar,
 * and the distance from the stored user location. The location comes from the constructor and can
 * be replaced with setLocation; rows built after that use the new values. The distance is a
 * great-circle calculation in metres, shown in metres up to 1000 and divided by 1000 above that.
 */
package com.lorritix.piano.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.model.TeacherInfo;
import com.lorritix.piano.util.ImageLoader;
import com.lorritix.piano.util.ViewFinder;

import java.util.ArrayList;

public class TeacherListAdapter extends BaseAdapter {
	Handler handler;

	Context context;
	ArrayList items = new ArrayList();
	private double longitude;
	private double latitude;
	/**
	 * 6378137 metres is the WGS 84 equatorial radius, so distance() returns metres.
	 */
	private final double earthRadius = 6378137.0;
	private ImageLoader imageLoader;

	public TeacherListAdapter(Context context, Handler handler,
			ArrayList items, double longitude, double latitude) {
		this.context = context;
		this.handler = handler;
		this.longitude = longitude;
		this.latitude = latitude;

		this.items = items;

		imageLoader = new ImageLoader(context);
	}

	/**
	 * 根据经纬度获取两点间距离
	 */

	private double distance(double lati1, double long1, double lati2,
			double long2) {
		// Haversine formula. Latitudes are converted to radians, a is the latitude difference and
		// b the longitude difference in radians, and d = 2R·asin(sqrt(sin²(a/2) +
		// cos(lat1)·cos(lat2)·sin²(b/2))).
		double a, b;
		lati1 = lati1 * Math.PI / 180.0;
		lati2 = lati2 * Math.PI / 180.0;
		a = lati1 - lati2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* earthRadius
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lati1)
						* Math.cos(lati2) * sb2 * sb2));
		// The result is rounded to 4 decimals. For example, 1234.567891 becomes 12345678.91,
		// rounds to 12345679, and divides back to 1234.5679.
		return Math.round(d * 10000) / 10000.0;
	}

	/**
	 * Only the fields change. Existing rows show the old distance until the list redraws them.
	 */
	public void setLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View child = convertView;
		// Recycled views are reused here, so every badge must be set explicitly for each row.
		if (child == null) {
			child = LayoutInflater.from(context).inflate(
					R.layout.teacherselect_item, null);
		}
		ImageView head = (ImageView) child.findViewById(R.id.headImage);
		imageLoader.setDefaultImage(R.drawable.teacher_map_bg);
		ImageView vip = ViewFinder.get(child, R.id.isMovices);
		ImageView yue = ViewFinder.get(child, R.id.yue);
		TextView name = ViewFinder.get(child, R.id.textView2);
		ImageView isauth = ViewFinder.get(child, R.id.isAuth);
		ImageView dingwei = ViewFinder.get(child, R.id.dingwei);
		TextView distance = ViewFinder.get(child, R.id.distance);

		// The auth badge is hidden first, so a recycled row does not keep a badge from a previous
		// teacher. It is shown only when auth is "true".
		isauth.setVisibility(View.INVISIBLE);
		yue.setImageResource(R.drawable.teacher_study_yue);

		name.setText(((TeacherInfo) items.get(position)).getName());

		/**
		 * 判断是否是vip老师
		 */

		if (((TeacherInfo) items.get(position)).getVip().equals("true")) {
			vip.setVisibility(View.VISIBLE);
		} else {
			vip.setVisibility(View.GONE);
		}
		if (((TeacherInfo) items.get(position)).getAuth().equals("true")) {
			isauth.setImageResource(R.drawable.map_auth);
			isauth.setVisibility(View.VISIBLE);
		}

		/**
		 * 加载头像
		 */

		imageLoader.displayImage(((TeacherInfo) items.get(position)).getAvatar(), head);
		/**
		 * 判断双方是否有位置信息
		 */

		String teacherLongitude = ((TeacherInfo) items.get(position)).getLongitude();
		String teacherLatitude = ((TeacherInfo) items.get(position)).getLatitude();
		// A user coordinate at or below 0.000001 counts as unknown, as does a teacher coordinate
		// that is empty or "0". In either case the location icon and the distance are hidden.
		if (latitude <= 0.000001 || longitude <= 0.000001 || teacherLongitude.equals("")
				|| teacherLatitude.equals("") || teacherLongitude.equals("0") || teacherLatitude.equals("0")) {
			dingwei.setVisibility(View.GONE);
			distance.setVisibility(View.GONE);
		} else {
			dingwei.setVisibility(View.VISIBLE);
			distance.setVisibility(View.VISIBLE);
			// Arguments are passed as latitude and then longitude for each point, matching
			// distance()'s parameter order. The teacher's values are parsed from strings.
			double juli = distance(latitude, longitude,
					Double.parseDouble(((TeacherInfo) items.get(position))
							.getLatitude()),
					Double.parseDouble(((TeacherInfo) items.get(position))
							.getLongitude()));
			// Above 1000 the value is divided by 1000 and cut to 5 characters, with a trailing "."
			// dropped. For example, 12345.6789 gives "12.34", and 1234567.8 gives "1234." and then
			// "1234".
			if (juli > 1000) {
				String s = juli / 1000 + "";
				if (s.length() > 5) {
					s = s.substring(0, 5);
					if (s.endsWith(".")) {
						s = s.substring(0, 4);
					}
				}
				distance.setText(s + "");
			} else {
				// Distances up to 1000 are shown as the rounded value with up to 4 decimals.
				distance.setText(juli + "");
			}
		}

		// The click listener is bound to this row's position.
		child.setOnClickListener(new TeacherClickListener(
				this, position));
		return child;
	}

}
