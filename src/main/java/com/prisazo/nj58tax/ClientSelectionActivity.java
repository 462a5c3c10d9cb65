package com.prisazo.nj58tax;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

/**
 * Picks the mode: the down button sets AppLog.userRole to 1 and the up button sets it to 2. Either
 * choice then opens MainActivity and finishes this screen.
 */
public class ClientSelectionActivity extends Activity implements View.OnClickListener {
	ImageView downButton;
	ImageView upButton;
	ServiceApi serviceClient;

	Handler handler = new ClientSelectionHandler(this, Looper.getMainLooper());
	
	private ServiceConnection serviceConnection = new ClientSelectionServiceConnection(this);
	
	private void initViews() {
		downButton = (ImageView) findViewById(R.id.client_selection_down_button);
		downButton.setOnClickListener(this);
		upButton = (ImageView) findViewById(R.id.client_selection_up_button);
		upButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.client_selection_down_button) {
			AppLog.userRole = 1;
		} else if (clickedView.getId() == R.id.client_selection_up_button) {
			AppLog.userRole = 2;
		}
		// Every click reaches this point. A view with another id would open MainActivity with
		// userRole unchanged.
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
		return;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(1);
		// 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, which hides the status bar.
		getWindow().setFlags(1024, 1024);
		setContentView(R.layout.client_selection_activity);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the bind in onResume, so the service is held only while the screen is
		// resumed.
		unbindService(serviceConnection);
	}

	@Override
	public void onResume() {
		super.onResume();
		bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"), serviceConnection, 1);
	}
}
