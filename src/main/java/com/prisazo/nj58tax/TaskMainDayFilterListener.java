/*
 * Applies the chosen item of a day filter dialog: it sets the activity's viewMode and header
 * title, then reloads tasks for that mode.
 */
package com.prisazo.nj58tax;

import android.content.DialogInterface;

class TaskMainDayFilterListener implements DialogInterface.OnClickListener {
	
	final TaskMainActivity activity;
	
	TaskMainDayFilterListener(TaskMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The item index is shifted by one, so item 0 gives mode 1, item 1 gives mode 2 and item 2
		// gives mode 3. Any other index keeps the previous mode but still refreshes.
		switch (which + 1) {
		case 1:
			this.activity.viewMode = 1;
			this.activity.titleView.setText(R.string.task_main_header_title_today);
			break;
		
		case 2:
			this.activity.viewMode = 2;
			this.activity.titleView.setText(R.string.task_main_header_title_tomorrow);
			break;
			
		case 3:
			this.activity.viewMode = 3;
			this.activity.titleView.setText(R.string.task_main_header_title_history);
			break;
		}
		
		this.activity.refreshTasks(this.activity.viewMode);
	}	
}
