/*
 * Dialog button handler that closes the dialog it was clicked in; the stored activity is not read.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class AppSettingsDismissListener implements DialogInterface.OnClickListener {

	final AppSettingsActivity activity;
	
	AppSettingsDismissListener(AppSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
