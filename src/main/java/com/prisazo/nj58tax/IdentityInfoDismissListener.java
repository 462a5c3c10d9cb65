/*
 * Popup dismiss listener that takes no action when the identity info popup closes.
 */
package com.prisazo.nj58tax;

import android.widget.PopupWindow;

class IdentityInfoDismissListener implements PopupWindow.OnDismissListener {

    final IdentityInfoActivity activity;

    IdentityInfoDismissListener(IdentityInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // nothing to do here.
    }
}
