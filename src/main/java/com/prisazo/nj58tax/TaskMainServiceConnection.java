/*
 * Stores the ServiceApi binder on the task list activity when bound and clears it on disconnect.
 * Connecting also calls refreshTasks for the current viewMode, so the first load waits for the
 * service.
 */
package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class TaskMainServiceConnection implements ServiceConnection {
	
	final TaskMainActivity activity;
	
	TaskMainServiceConnection(TaskMainActivity activity) {
		this.activity = activity;		
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.service = (ServiceApi)service;

		AppLog.logInfo(this, "on service connected => ");

		activity.refreshTasks(activity.viewMode);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {		
		this.activity.service = null;		
	}
}
