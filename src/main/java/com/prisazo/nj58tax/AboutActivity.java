/*
 * A static about screen. onCreate hides the title bar, inflates about_activity and makes this
 * activity the click listener of the back image; onClick finishes the activity only for that view.
 * requestWindowFeature must come before setContentView, because window features cannot change once
 * content is added.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * The about page: the app's name and version, and a back image that closes it.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	ImageView backImage;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_back) {
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about_activity);

		backImage = (ImageView) this.findViewById(R.id.about_back);
		backImage.setOnClickListener(this);
	}
}
