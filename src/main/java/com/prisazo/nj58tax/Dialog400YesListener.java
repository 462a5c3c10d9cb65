/*
 * The click handler for a dialog's confirm button. It opens the dialer with the service_hotline
 * string as a tel: URI, then dismisses the dialog it was built with. ACTION_DIAL only fills in the
 * number, so the user still has to place the call.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The yes button of dialog_400: dials the service hotline, then closes the AlertDialog passed at
 * construction. MainDialog400YesListener and ContactYesListener do the same for their screens.
 */
class Dialog400YesListener implements View.OnClickListener {

    final Activity activity;
    final AlertDialog dialog;

    Dialog400YesListener(Activity activity,
            AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + activity.getString(R.string.service_hotline))));
        dialog.dismiss();
    }
}
