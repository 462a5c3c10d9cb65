/*
 * Adapter that renders TaskInfo items in one of two row layouts, chosen once per adapter by the
 * type passed in. Type 3 uses the history row with name and price; any other type uses the full
 * row with company, industry, city, cycle, type and price. Rows are recycled, with a
 * TaskViewHolder or TaskHistoryViewHolder stored in the view tag.
 */
package com.prisazo.nj58tax;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisazo.nj58tax.remote.TaskInfo;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList items;
	/**
	 * Fixed at construction, so every row uses the same layout, and a recycled view from this
	 * adapter carries the holder class that matches this type.
	 */
	private int viewType;
	ContentResolver contentResolver = null;
	
	public TaskListAdapter(Context context, ArrayList items, int type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.viewType = type;
		this.contentResolver = this.context.getContentResolver();
	}
	
	public View createItemView(int type) {
		View result;
		
		// type 3 is the history list
		if (type == 3) {
			result = inflater.inflate(R.layout.task_item_history, null);
		} else {
			result = inflater.inflate(R.layout.task_item, null);
		}
		
		return result;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable; getItemId returns 0 for every row.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder = null;
		TaskHistoryViewHolder historyHolder = null;
		
		View view;
		
		if (convertView == null) {						
			// Only new rows are inflated and have their TextViews looked up; the holder saves
			// repeating findViewById on recycled rows.
			view = this.createItemView(this.viewType);
			
			if (this.viewType == 3) {
				historyHolder = new TaskHistoryViewHolder(this);
				historyHolder.nameText = (TextView)view.findViewById(R.id.task_item_history_name_text);
				historyHolder.priceText = (TextView)view.findViewById(R.id.task_item_history_price_text);
				
				view.setTag(historyHolder);
			} else {
				holder = new TaskViewHolder(this);
				holder.nameText = (TextView)view.findViewById(R.id.task_item_name);
				holder.domainText = (TextView)view.findViewById(R.id.task_item_domain_text);
				holder.cityText = (TextView)view.findViewById(R.id.task_item_city_text);
				holder.durationText = (TextView)view.findViewById(R.id.task_item_duration_content_text);
				holder.descText = (TextView)view.findViewById(R.id.task_item_desc_content_text);
				holder.priceText = (TextView)view.findViewById(R.id.task_item_price_text);
			
				view.setTag(holder);
			}
		} else {
			view = convertView;
			
			if (this.viewType == 3) {
				historyHolder = (TaskHistoryViewHolder)view.getTag();
			} else {
				holder = (TaskViewHolder)view.getTag();
			}
		}
		
		// Items must be TaskInfo; any other element type throws ClassCastException at this cast.
		TaskInfo task = (TaskInfo)this.items.get(position);
		
		if (viewType == 3) {
			historyHolder.nameText.setText(task.companyName);
			// History rows show the raw price, so 150 shows as "150", while full rows format it
			// through task_item_price_text.
			historyHolder.priceText.setText(String.valueOf(task.price));					
		} else {
			holder.nameText.setText(task.companyName);
			holder.domainText.setText(task.industry);
			holder.durationText.setText(String.valueOf(task.serviceCycle));
			holder.descText.setText(task.companyType);
			holder.priceText.setText(String.format(context.getResources().
				getString(R.string.task_item_price_text), Integer.valueOf(task.price)));
			holder.cityText.setText(task.city);
		}
		
		return view;
	}
}
