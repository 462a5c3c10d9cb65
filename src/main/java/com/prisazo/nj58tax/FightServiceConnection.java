package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class FightServiceConnection implements ServiceConnection {
	final FightActivity activity;
	FightServiceConnection(FightActivity a) { activity = a; }
	/**
	 * Runs on every bind, so each reconnect calls startFight again; the call comes after
	 * mainService is set because the handler reads it.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// This is called when the connection with the service has been
		// established, giving us the service object we can use to
		// interact with the service.
		activity.mainService = ((ServiceApi)service);
		AppLog.logInfo(this, "on service connected => ");
		activity.startFight(activity.taskNum, activity.timeType);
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
