package com.zalrero.cz.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	/** Shows a progress dialog with the message; the caller dismisses it. */
	public static Dialog creatProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
