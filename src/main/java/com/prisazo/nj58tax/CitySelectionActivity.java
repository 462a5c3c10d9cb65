/*
 * Lists AppLog.cityNames through CitySelectionAdapter in this ListActivity's list view. The header
 * image closes the screen. Item clicks go to CitySelectionItemClickListener and adapter data
 * changes go to CitySelectionDataObserver, both of which receive this activity.
 */
package com.prisazo.nj58tax;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prisazo.nj58tax.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

public class CitySelectionActivity extends ListActivity implements View.OnClickListener
{
	ArrayList cities;
	ImageView headerLeftImg;
	CitySelectionAdapter cityAdapter;
	
	ListView cityList;

	private void initHeader() {
		headerLeftImg = (ImageView) findViewById(R.id.city_selection_header_left_img);
		headerLeftImg.setOnClickListener(this);
		// Builds the list once the header is wired, so onCreate only needs to call initHeader.
		initList();
	}

	private void initList() {
		// Arrays.asList is fixed-size and backed by the array. Copying it into a new ArrayList
		// gives the adapter its own list that can grow.
		cities = new ArrayList(Arrays.asList(AppLog.cityNames));
		cityList = getListView();
		cityAdapter = new CitySelectionAdapter(this, cities);
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(new CitySelectionItemClickListener(this));
		cityAdapter.registerDataSetObserver(new CitySelectionDataObserver(this));
	}
	
	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.city_selection_header_left_img) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		// Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.city_selection_activity);
		initHeader();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
