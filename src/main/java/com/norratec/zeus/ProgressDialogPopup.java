package com.norratec.zeus;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog shown while a request is on its way to the server.
 */
public class ProgressDialogPopup extends ProgressDialog {

	public ProgressDialogPopup(Context context) {
		super(context);
		setMessage("Please wait...");
	}
}
