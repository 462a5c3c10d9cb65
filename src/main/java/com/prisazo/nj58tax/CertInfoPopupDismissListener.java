/*
 * Popup dismiss callback for the certification screen; onDismiss is empty, so closing the popup
 * has no side effect.
 */
package com.prisazo.nj58tax;

import android.widget.PopupWindow;

class CertInfoPopupDismissListener implements PopupWindow.OnDismissListener {

	// add action listener for dismiss actions
	
	final CertInfoActivity activity;
	
	CertInfoPopupDismissListener(CertInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		
	}
}
