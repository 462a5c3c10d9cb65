/*
 * Cancel button of the image popup: a click only dismisses the activity's popup and starts no
 * capture.
 */
package com.prisazo.nj58tax;

import android.view.View;

class CertInfoCancelListener implements View.OnClickListener {

	// add action listener for cancel button
	
	final CertInfoActivity activity;
	
	CertInfoCancelListener(CertInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.imagePopup.dismiss();		
	}
}
