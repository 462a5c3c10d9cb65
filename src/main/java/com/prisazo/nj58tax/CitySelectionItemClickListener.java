/*
 * Handles a tap on a city row: it stores that city in the global AppLog.defaultCity, logs it and
 * closes the selection screen.
 */
package com.prisazo.nj58tax;

import android.view.View;
import android.widget.AdapterView;

import com.prisazo.nj58tax.util.AppLog;

class CitySelectionItemClickListener implements AdapterView.OnItemClickListener {

	final CitySelectionActivity activity;
	
	CitySelectionItemClickListener(CitySelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AppLog.defaultCity = (String)this.activity.cities.get(position);
		AppLog.logInfo(this, "current city is " + AppLog.defaultCity);
		this.activity.finish();
	}
}
