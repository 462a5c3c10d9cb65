/*
 * Stores the bound ServiceApi on the certification activity. Once connected, it loads the saved
 * certification record for the last login account and binds it to the form.
 */
package com.prisazo.nj58tax;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

class CertInfoServiceConnection implements ServiceConnection {

	final CertInfoActivity activity;
	
	CertInfoServiceConnection(CertInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.serviceClient = (ServiceApi)service;
		
		AppLog.logInfo(this, "on service connected => " );
		
		if (this.activity.lastLoginAccount != null) {
			// Only an account of exactly 11 characters is used to load the record; any other
			// length is logged and the form stays unbound. A null account skips both the load and
			// the log.
			if (this.activity.lastLoginAccount.length() == 11) {
				this.activity.certData = this.activity
					.serviceClient.loadCertRecord(
						this.activity.lastLoginAccount);
				this.activity.bindCertData(
						this.activity.certData);
			} else {
				AppLog.logError(this, "user phone num invalid: " +
						this.activity.lastLoginAccount);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.serviceClient = null;
	}
}
