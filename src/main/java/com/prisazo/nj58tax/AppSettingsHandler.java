package com.prisazo.nj58tax;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prisazo.nj58tax.util.AppLog;

/**
 * Polls the sign-out state once a second until it is 4 (failed) or 3 (signed out).
 */
class AppSettingsHandler extends Handler {

    final AppSettingsActivity activity;

    AppSettingsHandler(AppSettingsActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Any value other than 3 or 4 counts as still pending and schedules another check.
            int state = activity.serviceClient.getSignoutState();

            if (state == 4) {
                // failed to sign out.
                // in this case, we display a toast to notify user.
                activity.dismissDialog(activity.progressDialog);
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_signout, Toast.LENGTH_SHORT).show();
            } else if (state == 3) {
                // signed out, bring up the login activity.
                AppLog.logInfo(this, "User logout successful!");
                // The logged-in flag is cleared before the login screen starts.
                AppLog.loggedIn = false;

                Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                activity.startActivity(intent);
                // Finishing means back cannot return to the settings screen after sign-out.
                activity.dismissDialog(activity.progressDialog);
                activity.finish();
            } else {
                // the signout result has not arrived yet.
                // we schedule a check again.
                activity.handler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
    }
}
