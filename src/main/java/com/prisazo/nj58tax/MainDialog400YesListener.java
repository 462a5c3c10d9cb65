/*
 * Behaves exactly like Dialog400YesListener; its constructor only narrows the activity type to
 * MainActivity.
 */
package com.prisazo.nj58tax;

import android.app.AlertDialog;

/**
 * The yes button of dialog_400 on MainActivity: dials the service hotline, then closes the dialog.
 */
class MainDialog400YesListener extends Dialog400YesListener {

    MainDialog400YesListener(MainActivity activity, AlertDialog dialog) {
        super(activity, dialog);
    }
}
