/*
 * When the service binds, stores it on the personal info activity. If the account name has 11
 * characters, loads that account's base record into userProfile and shows it. On disconnect the
 * activity's serviceApi is set back to null.
 */
package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class PersonalInfoServiceConnection implements ServiceConnection {

    final PersonalInfoActivity activity;

    PersonalInfoServiceConnection(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceApi = (ServiceApi) service;
        AppLog.logInfo(this, "on service connected => ");
        AppLog.logDebug(this, "current user phone: " + activity.accountName);

        // A null account name skips loading, so userProfile and the screen stay as they were.
        if (activity.accountName != null) {
            // Only an 11-character name is looked up, the same length SignupActivity requires for
            // a phone number. For example, a 10-digit name is logged as an error and no profile is
            // shown.
            if (activity.accountName.length() == 11) {
                activity.userProfile = activity.serviceApi.loadBaseRecord(activity.accountName);
                activity.showProfile(activity.userProfile);
            } else {
                AppLog.logError(this, "user phone num invalid: " + activity.accountName);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceApi = null;
    }
}
