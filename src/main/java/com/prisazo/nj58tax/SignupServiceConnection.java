/*
 * Tracks the sign-up activity's ServiceApi binding: connecting casts the binder and stores it in
 * activity.service, and disconnecting sets it back to null, so callers need the connection first.
 */
package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class SignupServiceConnection implements ServiceConnection {

	final SignupActivity activity;
	
	SignupServiceConnection(SignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.service = (ServiceApi)service;
		
		AppLog.logInfo(this, "on service connected => ");		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.service = null;
	}
}
