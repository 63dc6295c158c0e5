/*
 * Stand-in for the backend's upload endpoints (v1/Upload/Media, Video, Record): the file is the
 * request body, the other fields the query string. Checks the account's token, checks the body
 * against the md5 when one is sent, and keeps each file in a temp folder by its name; what it
 * holds stands in data "uploads" as name -> md5.
 */
package com.lorritix.piano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class UploadEndpoints implements HttpHandler {
	private final BackendStub stub;
	private final File folder;

	public UploadEndpoints(BackendStub stub) throws Exception {
		this.stub = stub;
		folder = Files.createTempDirectory("uploads").toFile();
		folder.deleteOnExit();
		stub.data.put("uploads", new JSONObject());
		stub.rawRoute("/v1/Upload/Media", this);
		stub.rawRoute("/v1/Upload/Video", this);
		stub.rawRoute("/v1/Upload/Record", this);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = BackendStub.parseForm(exchange.getRequestURI().getRawQuery());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		try {
			JSONObject json;
			String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(body.toByteArray())).toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
			String name = params.get("name");
			synchronized (stub) {
				if (stub.account(params) == null) {
					json = BackendStub.answer("1", "token 无效", "");
				} else if (params.containsKey("md5") && !md5.equals(params.get("md5"))) {
					json = BackendStub.answer("3", "md5 不符", "");
				} else {
					File file = new File(folder, name);
					FileOutputStream out = new FileOutputStream(file);
					out.write(body.toByteArray());
					out.close();
					file.deleteOnExit();
					stub.data.getJSONObject("uploads").put(name, md5);
					json = BackendStub.answer("0", "ok", new JSONObject().put("name", name).put("md5", md5));
				}
			}
			BackendStub.send(exchange, 200, json.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
