package com.prisazo.nj58tax;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The yes button of dialog_400: dials the service hotline, then closes the AlertDialog passed at
 * construction.
 */
class MainDialog400YesListener implements View.OnClickListener {

    final MainActivity activity;
    final AlertDialog dialog;

    MainDialog400YesListener(MainActivity activity,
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
