/*
 * Polls the bound service once per second for the user's sign-in state. When sign-in succeeds, it
 * opens MainActivity with the login mode and the last account taken from ServiceInfo.
 */
package com.prisazo.nj58tax;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisazo.nj58tax.remote.ServiceInfo;

class ClientSelectionHandler extends Handler {

	final ClientSelectionActivity activity;
	
	ClientSelectionHandler(ClientSelectionActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message _msg) {
		if (_msg.what == 1) {
			// poll to check user signing state
			ServiceInfo info = this.activity.serviceClient.getUserInfo();
			// An end value of 3 stops polling with no action, 2 moves on, and any other value
			// retries after 1000 ms.
			if (info.end == 3) {
				// sign in failure
			} else if (info.end == 2) {
				// sign in successfully
								
				Intent intent = new Intent(
						this.activity.getApplicationContext(), 
						MainActivity.class);
				// start is passed as the loginMode extra and title as the lastLoginAccount extra.
				intent.putExtra("loginMode", info.start);
				intent.putExtra("lastLoginAccount", info.title);
				this.activity.startActivity(intent);
				this.activity.finish();
			} else {
				this.activity.handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}
}
