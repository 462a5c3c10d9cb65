/*
 * Dialog button that leads to personal info: it dismisses the dialog, starts PersonalInfoActivity
 * and finishes the task list so that it leaves the back stack.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;
import android.content.Intent;

class TaskMainPersonalInfoListener implements DialogInterface.OnClickListener {
	
	final TaskMainActivity activity;
	
	TaskMainPersonalInfoListener(TaskMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(this.activity.getApplicationContext(), 
				PersonalInfoActivity.class);
		
		activity.startActivity(intent);
		activity.finish();
	}
}
