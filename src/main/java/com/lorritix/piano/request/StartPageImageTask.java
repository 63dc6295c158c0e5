/*
 * Reads the start-page URL from UserSession at run time, so a URL saved after the task was built
 * is the one fetched.
 */
package com.lorritix.piano.request;

import com.lorritix.piano.session.UserSession;

/**
 * 下载启动页图片到 StartPageRequest 的图片缓存
 */
class StartPageImageTask implements Runnable {
	final StartPageRequest request;

	StartPageImageTask(StartPageRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		request.cache.getBitmap(UserSession.getInstance().getStartPageImageUrl());
	}
}
