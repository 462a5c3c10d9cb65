package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class HistoryMainServiceConnection implements ServiceConnection {
	final HistoryMainActivity activity;
	HistoryMainServiceConnection(HistoryMainActivity a) { activity = a; }
	/**
	 * The query starts here, after mainService is set, so polling has a service to read; every
	 * reconnect starts it again.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// This is called when the connection with the service has been
		// established, giving us the service object we can use to
		// interact with the service.
		activity.mainService = ((ServiceApi)service);
		AppLog.logInfo(this, "on service connected => ");
		//load query info
		activity.startQuery(activity.taskNum, activity.timeType); 
	}

	/**
	 * mainService stays null until the next onServiceConnected.
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected.
		activity.mainService = null;
	}
}
