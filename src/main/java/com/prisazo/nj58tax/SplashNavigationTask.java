/*
 * Runnable that leaves the splash screen: it starts ClientSelectionActivity and finishes the
 * splash so that Back does not return to it.
 */
package com.prisazo.nj58tax;

import android.content.Intent;

class SplashNavigationTask implements Runnable {
	
	final SplashActivity splashView;
	
	SplashNavigationTask(SplashActivity activity) {
		this.splashView = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(splashView, ClientSelectionActivity.class);
		splashView.startActivity(intent);
		splashView.finish();
	}
}
