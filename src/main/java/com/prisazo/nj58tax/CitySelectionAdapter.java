/*
 * List adapter that shows each string in the cities list as one row, reusing row views through a
 * view holder kept in the view's tag.
 */
package com.prisazo.nj58tax;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CitySelectionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Raw list of city names; getView casts each element to String, so any other element type
	 * throws ClassCastException.
	 */
	private ArrayList cities;

	ContentResolver contentResolver = null;
	
	public CitySelectionAdapter(Context context, ArrayList cities) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cities = cities;
		
		this.contentResolver = this.context.getContentResolver();
	}

	public View createItemView() {
		View view = inflater.inflate(R.layout.city_selection_item, null);
		return view;
	}
	
	@Override
	public int getCount() {
		return this.cities.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no per-row data; the click listener reads the activity's
		// cities list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CitySelectionViewHolder holder = null;
		// A fresh row has its TextView looked up once and stored in the tag; recycled rows take
		// that holder back and skip findViewById.
		if (convertView == null) {			
			convertView = createItemView();
			
			holder = new CitySelectionViewHolder(this);
			holder.nameText = (TextView)convertView.findViewById(
								R.id.city_selection_item_name);
			convertView.setTag(holder);
		} else {
			holder = (CitySelectionViewHolder)convertView.getTag();
		}

		final String city = (String)this.cities.get(position);
		holder.nameText.setText(city);			
		
		return convertView;		
	}
}
