package com.cyvaza.srs.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载框: a spinning progress dialog showing the given message.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, String strMessage) {
		super(context);
		setIndeterminate(true);
		setMessage(strMessage);
	}
}
