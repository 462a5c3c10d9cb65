/*
 * Dialog button handler on the task list that only dismisses the clicked dialog.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class TaskMainDismissListener implements DialogInterface.OnClickListener {
	
	final TaskMainActivity activity;
	
	TaskMainDismissListener(TaskMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
