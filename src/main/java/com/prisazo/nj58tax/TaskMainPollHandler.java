/*
 * Polls the service's info state every second after a task refresh and ends by showing either the
 * loaded list or an error toast.
 */
package com.prisazo.nj58tax;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class TaskMainPollHandler extends Handler {
	
	final TaskMainActivity activity;
	
	TaskMainPollHandler(TaskMainActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			int state = this.activity.service.getInfoState();
			// State 3 hides progress and reports failure. State 2 builds the list for the current
			// viewMode before hiding progress. Any other state polls again.
			if (state == 3) {
				TaskMainActivity.hideProgressDialog(this.activity, this.activity.progressDialog);
				
				Toast toast = Toast.makeText(this.activity.getApplicationContext(), 
						R.string.toast_err_get_taskinfo, Toast.LENGTH_SHORT);
				toast.show();
			} else if (state == 2) {
				this.activity.setupList(this.activity.viewMode);
				TaskMainActivity.hideProgressDialog(this.activity, this.activity.progressDialog);
			} else {
				this.activity.handler.sendEmptyMessageDelayed(1, 1000);
			}			
		}
	}
}
