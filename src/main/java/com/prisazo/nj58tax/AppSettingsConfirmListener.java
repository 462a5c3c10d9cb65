/*
 * Handles the confirm button of the logout dialog: it shows logout progress, asks the bound
 * service to sign out, then posts message 1 to the activity's handler after 2000 ms.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class AppSettingsConfirmListener implements DialogInterface.OnClickListener {

	final AppSettingsActivity activity;
	
	AppSettingsConfirmListener(AppSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.progressDialog = this.activity.showLogoutProgress();
		this.activity.serviceClient.signOut();
		this.activity.handler.sendEmptyMessageDelayed(1, 2000);
	}
}
