/*
 * Click listener for a view inside an AlertDialog that only dismisses that dialog; the stored
 * activity is not read in onClick.
 */
package com.prisazo.nj58tax;

import android.app.AlertDialog;
import android.view.View;

class AppSettingsDialogClickListener implements View.OnClickListener {

	final AppSettingsActivity activity;
	final AlertDialog dialog;
	
	AppSettingsDialogClickListener(AppSettingsActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}

}
