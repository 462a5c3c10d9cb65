/*
 * Keeps the settings activity's serviceClient in step with the service binding: on connect the
 * binder is cast to ServiceApi and stored, and on disconnect the field is set back to null.
 */
package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class AppSettingsServiceConnection implements ServiceConnection {

	final AppSettingsActivity activity;
	
	AppSettingsServiceConnection(AppSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.serviceClient = (ServiceApi) service;
		AppLog.logInfo(this, "on service connected => ");		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.serviceClient = null;
	}
}
