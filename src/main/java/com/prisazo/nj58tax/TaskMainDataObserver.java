/*
 * Observer for task list data whose onChanged is empty, so data set changes cause no reaction
 * here.
 */
package com.prisazo.nj58tax;

import android.database.DataSetObserver;

class TaskMainDataObserver extends DataSetObserver {
	
	final TaskMainActivity activity;
	
	TaskMainDataObserver(TaskMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onChanged() {
	}
}
