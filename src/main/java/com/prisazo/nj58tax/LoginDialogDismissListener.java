/*
 * Dialog button listener that dismisses the dialog whose button was pressed; the button index is
 * ignored.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class LoginDialogDismissListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    LoginDialogDismissListener(LoginActivity activity) {
        this.activity = activity;        
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
