/*
 * Shows a title-less fight success screen whose single button only closes the activity and returns
 * to the screen below it.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class FightSuccessActivity extends Activity implements View.OnClickListener {
	
	Button successButton;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fight_success_btn) {
			this.finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.fight_success_activity);
		
		successButton = (Button) this.findViewById(R.id.fight_success_btn);
		successButton.setOnClickListener(this);
	}

}
