package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class IdentityInfoServiceConnection implements ServiceConnection {
	final IdentityInfoActivity activity;
	IdentityInfoServiceConnection(IdentityInfoActivity a) { activity = a; }
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// This is called when the connection with the service has been
		// established, giving us the service object we can use to
		// interact with the service.
		activity.mainService = ((ServiceApi)service);
		AppLog.logInfo(this, "on service connected => ");
		//load current user's info
		if(activity.lastLoginAccount != null){
			// A null account skips loading; only an 11-character account is looked up, others are
			// logged and leave identityInfo unchanged and unshown.
			if(activity.lastLoginAccount.length() == 11) { //use phone number for find
				activity.identityInfo = activity.mainService.loadIdentityRecord(activity.lastLoginAccount);
				activity.showIdentityInfo(activity.identityInfo);
			}else{
				AppLog.logError(this,"user phone num invalid: " + activity.lastLoginAccount);
			}
		}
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
