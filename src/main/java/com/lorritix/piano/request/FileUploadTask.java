/*
 * Uploads one new recording to the media endpoint by filling UploadTask's parameter map and
 * calling start, so the transfer, progress messages and cancellation all behave as in UploadTask.
 */
package com.lorritix.piano.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传一条新录音，连同它的 md5，后台据此核对收到的文件
 */
public class FileUploadTask extends UploadTask {
	public void upload(String uid, String token, String accountId, File file, String md5, String fileName,
			String time) throws FileNotFoundException {
		// Checked before any thread starts, so a missing file or a directory fails in the caller
		// instead of arriving as a FAILURE message.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("accountid", accountId);
		params.put("md5", md5);
		params.put("filename", fileName);
		params.put("time", time);
		start("https://backend.example/v1/Upload/Media", params, file);
	}
}
