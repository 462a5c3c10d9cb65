/*
 * View click listener that dismisses the AlertDialog passed to its constructor, so a view that is
 * not a dialog button can close that dialog.
 */
package com.prisazo.nj58tax;

import android.app.AlertDialog;
import android.view.View;

class LoginDialogCloseListener implements View.OnClickListener {

    final LoginActivity activity;
    final AlertDialog dialog;

    LoginDialogCloseListener(LoginActivity activity,
            AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
