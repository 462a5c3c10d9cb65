/*
 * Connects the login activity to the bound service. On connect it casts the binder to ServiceApi
 * and stores it on the activity; on disconnect it sets that field back to null.
 */
package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class LoginServiceConnection implements ServiceConnection {

    final LoginActivity activity;

    LoginServiceConnection(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service's binder to implement ServiceApi; any other binder throws
        // ClassCastException here.
        activity.serviceApi = (ServiceApi) service;
        AppLog.logInfo(this, "on service connected => ");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceApi = null;
    }
}
