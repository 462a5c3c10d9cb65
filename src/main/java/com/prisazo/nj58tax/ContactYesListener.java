/*
 * Adds nothing to Dialog400YesListener; its constructor only narrows the activity type to
 * AppSettingsActivity.
 */
package com.prisazo.nj58tax;

import android.app.AlertDialog;

/**
 * The yes button of dialog_400 on AppSettingsActivity: dials the service hotline, then closes the dialog.
 */
class ContactYesListener extends Dialog400YesListener {

    ContactYesListener(AppSettingsActivity activity, AlertDialog dialog) {
        super(activity, dialog);
    }
}
