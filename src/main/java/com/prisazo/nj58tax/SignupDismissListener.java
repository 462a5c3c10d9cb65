/*
 * Dialog button handler for sign-up that only dismisses the clicked dialog; the stored activity is
 * not read.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class SignupDismissListener implements DialogInterface.OnClickListener {
	
	final SignupActivity activity;
	
	SignupDismissListener(SignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}
}
