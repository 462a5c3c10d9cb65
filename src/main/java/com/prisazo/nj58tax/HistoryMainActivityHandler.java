/*
 * Waits for HistoryMainActivity's task info on the given looper. Message 1 reads the service's
 * info state and shows an error toast on 3. On 2 it fetches and shows the task for
 * activity.taskNum. Otherwise it reposts itself to timerHandler one second later.
 */
package com.prisazo.nj58tax;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class HistoryMainActivityHandler extends Handler {
	final HistoryMainActivity activity;

	HistoryMainActivityHandler(HistoryMainActivity a, Looper l) {
		super(l);
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			int infoState = activity.mainService.getInfoState();
			if (infoState == 3) {
				activity.dismissDialog(activity.loadingDialog);
				Toast.makeText(activity.getApplicationContext(),
						R.string.toast_err_get_taskinfo, Toast.LENGTH_SHORT)
						.show();
			} else if (infoState == 2) {
				activity.taskDetail = activity.mainService
						.getTask(activity.taskNum);
				activity.showTaskDetail(activity.taskDetail);
				activity.dismissDialog(activity.loadingDialog);
			} else {
				activity.timerHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}

	}
}
