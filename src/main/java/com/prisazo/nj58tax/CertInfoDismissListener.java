/*
 * Dialog button handler for the certification screen that only dismisses the clicked dialog.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class CertInfoDismissListener implements DialogInterface.OnClickListener {

	final CertInfoActivity activity;
	
	CertInfoDismissListener(CertInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
