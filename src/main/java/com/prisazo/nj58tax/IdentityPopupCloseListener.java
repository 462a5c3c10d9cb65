/*
 * Click listener that closes the identity info activity's popup window, whichever view was
 * clicked.
 */
package com.prisazo.nj58tax;

import android.view.View;

class IdentityPopupCloseListener implements View.OnClickListener {

    final IdentityInfoActivity activity;

    IdentityPopupCloseListener(IdentityInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
    }
}
