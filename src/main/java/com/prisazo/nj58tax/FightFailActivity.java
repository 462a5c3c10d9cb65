/*
 * Shows a title-less fight failure screen whose single button closes the activity and returns to
 * the screen below it.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class FightFailActivity extends Activity implements View.OnClickListener {
	
	Button fightFailButton;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fight_fail_btn) {
			this.finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.fight_fail_activity);
		
		fightFailButton = (Button) this.findViewById(R.id.fight_fail_btn);
		fightFailButton.setOnClickListener(this);
	}

}
