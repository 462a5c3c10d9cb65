/*
 * Caches the name and price TextViews of a history row for recycled row views.
 */
package com.prisazo.nj58tax;

import android.widget.TextView;

class TaskHistoryViewHolder {

	final TaskListAdapter adapter;
	
	public TextView nameText;	
	public TextView priceText;
	
	TaskHistoryViewHolder(TaskListAdapter adapter) {
		this.adapter = adapter;
	}
}
