/*
 * Dialog button listener that dismisses the dialog and then finishes the main activity, whichever
 * button was pressed.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class MainExitDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
