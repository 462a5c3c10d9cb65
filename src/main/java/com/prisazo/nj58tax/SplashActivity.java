/*
 * Shows the splash layout without a title bar, then posts a SplashNavigationTask to the main
 * looper with a 2000 ms delay, so the splash stays on screen for two seconds before moving on.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

/**
 * The launcher: shows the splash layout, then SplashNavigationTask leads on to client selection.
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.splash_activity);

		new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigationTask(this), 2000);
	}
}
