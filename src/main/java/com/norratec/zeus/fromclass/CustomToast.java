package com.norratec.zeus.fromclass;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norratec.zeus.R;

public class CustomToast {

	/**
	 * Shows a toast with a green or red background, depending on the given color.
	 *
	 * @param con activity used to inflate the toast layout
	 * 
	 * @param toasttext text for the toast
	 * 
	 * @param color Color.GREEN for success, Color.RED for errors
	 */
	
	public static void showToast(Activity con, String toasttext,
			int color) {

		LayoutInflater inflater = con.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_layout,
				(ViewGroup) con.findViewById(R.id.toast_layout_root));

		switch (color) {
		case Color.RED:

			layout.setBackgroundResource(R.drawable.red_toast_shape);
			break;

		case Color.GREEN:

			layout.setBackgroundResource(R.drawable.green_toast_shape);
			break;

		}

		TextView text = (TextView) layout.findViewById(R.id.tv_toast_error);
		text.setText(toasttext);

		text.setTextColor(con.getResources().getColor(R.color.white));
		Toast toast = new Toast(con);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 110);
		toast.setDuration(100);
		toast.setView(layout);
		toast.show();

	}

}
