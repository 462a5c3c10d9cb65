/*
 * Shows the name and city of one recommendation, read from the rec_name and rec_city intent
 * extras, with a header image that closes the screen.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class RecommendDetailActivity extends Activity implements View.OnClickListener{

	// header
	ImageView headerLeftImage;

	// base Info
	TextView nameText;
	TextView cityText;
	
	/**
	 * Takes the city before the name; onCreate passes its arguments in that same order.
	 */
	private void setupViews(String city, String name) {
		
		this.headerLeftImage = (ImageView)this.findViewById(R.id.recommend_details_header_left_img);
		this.headerLeftImage.setOnClickListener(this);

		this.nameText = (TextView)findViewById(R.id.recommend_details_name_item_text);		
		this.nameText.setText(name);		
		this.cityText = (TextView)findViewById(R.id.recommend_details_city_item_text);		
		this.cityText.setText(city);				
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.recommend_details_header_left_img){
			
			finish();
		}
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_details); 

		Intent mainIntent =getIntent(); 	
		// Either extra is null when absent, and it is passed to setText as is.
		String name = mainIntent.getStringExtra("rec_name");   
		String city = mainIntent.getStringExtra("rec_city");   
		
		setupViews(city, name);
	}
}
