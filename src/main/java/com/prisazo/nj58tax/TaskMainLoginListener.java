/*
 * Dialog button that leads to login: it dismisses the dialog, starts LoginActivity and finishes
 * the task list so that it leaves the back stack.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;
import android.content.Intent;

class TaskMainLoginListener implements DialogInterface.OnClickListener {
	
	final TaskMainActivity activity;
	
	TaskMainLoginListener(TaskMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(this.activity.getApplicationContext(), 
				LoginActivity.class);
		
		activity.startActivity(intent);
		activity.finish();
	}
}
