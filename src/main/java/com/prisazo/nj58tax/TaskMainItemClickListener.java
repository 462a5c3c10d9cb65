/*
 * Routes a tap on a task row by login and verification state. A user who is not logged in sees the
 * login dialog, and a missing identity or cert check shows the certification dialog. Otherwise the
 * task opens in FightActivity for view modes 1 and 2, or in HistoryMainActivity for any other
 * mode.
 */
package com.prisazo.nj58tax;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisazo.nj58tax.remote.TaskInfo;
import com.prisazo.nj58tax.util.AppLog;

class TaskMainItemClickListener implements AdapterView.OnItemClickListener {

	final TaskMainActivity activity;
	
	TaskMainItemClickListener(TaskMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The checks run in order, so a logged-out user sees the login prompt even when the checks
		// are also missing.
		if (!AppLog.loggedIn) {
			// to login
			this.activity.showLoginDialog(R.string.dialog_to_login_title,
					R.string.dialog_to_login_msg);					
		} else if (!AppLog.identityChecked || !AppLog.certChecked) {
			// to cert
			this.activity.showCertDialog(R.string.dialog_to_cert_title, 
					R.string.dialog_to_cert_msg);
		} else if (this.activity.viewMode == 1 
				|| this.activity.viewMode == 2) {
			Intent intent = new Intent(this.activity.getApplicationContext(), 
					FightActivity.class);
			
			AppLog.logDebug(this, "task num is " + ((TaskInfo) this.activity.tasks.get(position)).taskNumber);
			// Both targets get the same extras: the task number, the task id as task_sid and the
			// current mode as time_type. position indexes activity.tasks, which must match the
			// rows shown.
			intent.putExtra("task_num", 
					((TaskInfo) this.activity.tasks.get(position)).taskNumber);
			intent.putExtra("task_sid", 
					((TaskInfo) this.activity.tasks.get(position)).id);
			intent.putExtra("time_type", this.activity.viewMode);
			
			this.activity.startActivity(intent);															
		} else {																
			Intent intent = new Intent(this.activity.getApplicationContext(), 
					HistoryMainActivity.class);
			
			AppLog.logDebug(this, "task num is " + ((TaskInfo) this.activity.tasks.get(position)).taskNumber);
			intent.putExtra("task_num", 
					((TaskInfo) this.activity.tasks.get(position)).taskNumber);
			intent.putExtra("task_sid", 
					((TaskInfo) this.activity.tasks.get(position)).id);
			intent.putExtra("time_type", this.activity.viewMode);
			
			this.activity.startActivity(intent);
		}
	}
}
