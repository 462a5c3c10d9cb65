/*
 * Holds the name TextView of one city row so that recycled rows skip the view lookup.
 */
package com.prisazo.nj58tax;

import android.widget.TextView;

class CitySelectionViewHolder {
	
	final CitySelectionAdapter adapter;
	
	public TextView nameText;
	
	CitySelectionViewHolder(CitySelectionAdapter adapter) {
		this.adapter = adapter;
	}
}
