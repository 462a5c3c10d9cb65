package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

/**
 * Gives MainActivity its serviceApi. Any tab switch here waits until the service is available.
 */
class MainServiceConnection implements ServiceConnection {

    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
   }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceApi = (ServiceApi) service;
        AppLog.logInfo(this, "on service connected => ");

        // show the home tab when the mode flag is 1, or when this activity has set up no tab yet.
        if (AppLog.currentTab == 1 || activity.homeTab == null) {
            // A resumed activity showing the my tab (AppLog.currentTab 3) keeps it.
            activity.showHomeTab();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceApi = null;
    }
}
