/*
 * Holds the six TextViews of a full task row so that recycled rows in TaskListAdapter skip
 * findViewById.
 */
package com.prisazo.nj58tax;

import android.widget.TextView;

class TaskViewHolder {
	
	final TaskListAdapter adapter;
	
	public TextView nameText;
	public TextView domainText;
	public TextView priceText;
	public TextView descText;
	public TextView durationText;
	public TextView cityText;
	
	TaskViewHolder(TaskListAdapter adapter) {
		this.adapter = adapter;
	}
}
