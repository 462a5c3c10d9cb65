/*
 * Data set observer for the city screen whose onChanged does nothing, so data changes trigger no
 * action here.
 */
package com.prisazo.nj58tax;

import android.database.DataSetObserver;

class CitySelectionDataObserver extends DataSetObserver {
	
	final CitySelectionActivity activity;
	
	CitySelectionDataObserver(CitySelectionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onChanged() {		
	}
}
