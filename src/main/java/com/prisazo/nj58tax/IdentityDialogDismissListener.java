/*
 * Dialog button listener that dismisses the dialog whose button was pressed, whichever button it
 * was.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class IdentityDialogDismissListener implements DialogInterface.OnClickListener {

    final IdentityInfoActivity activity;

    IdentityDialogDismissListener(IdentityInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
