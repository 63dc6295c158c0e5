/*
 * After the user agrees to use mobile data, replays the row's wheel click through
 * PlayClickListener with the session's allow-mobile setting forced to "true".
 */
package com.lorritix.piano.adapter;

import android.view.View;

import com.lorritix.piano.listener.ProgressListener;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.views.ProgressWheel;

import java.io.File;

/**
 * 用户允许这一次用移动网络后，照常点这一行的圆环；之后仍按原设置询问
 */
class ProgressCallback implements ProgressListener {
	final RecordListAdapter adapter;

	ProgressCallback(RecordListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onConfirm(int position, View view, ProgressWheel wheel, File file) {
		String allowMobile = UserSession.getInstance().getAllowMobile();
		UserSession.getInstance().setAllowMobile("true");
		// The finally block restores the earlier setting even if the click throws, so the
		// permission lasts for this one click only.
		try {
			new PlayClickListener(adapter, position, wheel, file).onClick(view);
		} finally {
			UserSession.getInstance().setAllowMobile(allowMobile);
		}
	}
}
