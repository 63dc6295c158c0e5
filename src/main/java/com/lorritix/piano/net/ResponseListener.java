/*
 * Callback pair for BaseRequest, always called on the main thread; at most one of the two runs per
 * request.
 */
package com.lorritix.piano.net;

import org.json.JSONObject;

public interface ResponseListener {
	void onResponse(Object tag, JSONObject response);

	void onFailure(Object tag, int status);
}
