/*
 * Polls FightActivity's service on the given looper. Message 1 waits for task info and shows it,
 * and message 3 waits for the fight result and opens the fail or success screen. Each pass reads
 * mainService's info state, so mainService must be bound before either message is sent. Unfinished
 * states repost the same message to timerHandler after 1000 ms.
 */
package com.prisazo.nj58tax;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class FightActivityHandler extends Handler {
	final FightActivity activity;

	FightActivityHandler(FightActivity a, Looper l) {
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
		} else if (msg.what == 3) {
			int infoState = activity.mainService.getInfoState();
			int taskState = activity.mainService.getTaskState();
			if (infoState == 3) { // service error
				activity.dismissDialog(activity.fightDialog);
				// Re-enabled so the user can start the fight again after a service error.
				activity.fightButton.setEnabled(true);
				Toast.makeText(activity.getApplicationContext(),
						R.string.toast_err_fight, Toast.LENGTH_SHORT).show();
			} else if (infoState == 2) { // service ok
				if (taskState == -2) {
					activity.dismissDialog(activity.fightDialog);
					Intent i2 = new Intent(activity.getApplicationContext(),
							FightFailActivity.class);
					activity.startActivity(i2);
					activity.finish();
				} else if (taskState == 0) { // task is success
					activity.dismissDialog(activity.fightDialog);
					Intent i2 = new Intent(activity.getApplicationContext(),
							FightSuccessActivity.class);
					activity.startActivity(i2);
					activity.finish();
				} else if (taskState == -4) {
					activity.mainService.loadBaseRecord(String.valueOf(activity.taskSid));
					activity.timerHandler.sendEmptyMessageDelayed(3, 1000);
				}
			} else {
				activity.timerHandler.sendEmptyMessageDelayed(3, 1000);
			}
		}
	}
}
