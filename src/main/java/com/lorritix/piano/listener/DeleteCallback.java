/*
 * Callback that receives one string when a delete is carried out.
 */
package com.lorritix.piano.listener;

public interface DeleteCallback {
	void onDelete(String result);
}
