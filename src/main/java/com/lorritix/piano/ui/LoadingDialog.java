/*
 * Shows a modal loading dialog that the back key cannot close; callers dismiss it through the
 * field, which holds the latest dialog shown.
 */
package com.lorritix.piano.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
	public ProgressDialog dialog;

	public void show(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		dialog.show();
	}
}
