/*
 * Settings screen with rows for update, logout, contact and about, plus a header image that closes
 * it. Each row is dispatched by view id in onClick. Logout and contact open dialogs whose button
 * listeners receive this activity or the dialog itself. The activity binds to MainService in
 * onResume and unbinds in onPause, so the service link exists only while the screen is in the
 * foreground.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisazo.nj58tax.service.ServiceApi;
import com.umeng.update.UmengUpdateAgent;

public class AppSettingsActivity extends Activity implements View.OnClickListener
{
	RelativeLayout updateItem;
	RelativeLayout logoutItem;
	RelativeLayout contactItem;
	RelativeLayout aboutItem;
	ImageView headerLeftImg;
	ProgressDialog progressDialog;
	/**
	 * Service interface for this screen; no shown code here assigns it.
	 */
	ServiceApi serviceClient;

	/**
	 * Built on the main looper, so its messages are handled on the UI thread.
	 */
	Handler handler = new AppSettingsHandler(this, Looper.getMainLooper());

	/**
	 * The same connection instance must go to both bindService and unbindService.
	 */
	private ServiceConnection serviceConnection = new AppSettingsServiceConnection(this);

	/**
	 * Safe to call with null or with a dialog that is already hidden; only a dialog that is
	 * showing gets dismissed.
	 */
	final void dismissDialog(ProgressDialog dialog)
	{
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initViews()
	{
		headerLeftImg = (ImageView) findViewById(R.id.app_settings_header_left_img);
		headerLeftImg.setOnClickListener(this);

		updateItem = (RelativeLayout) findViewById(R.id.app_settings_update_item);
		updateItem.setOnClickListener(this);

		logoutItem = (RelativeLayout) findViewById(R.id.app_settings_logout_item);
		logoutItem.setOnClickListener(this);

		contactItem = (RelativeLayout) findViewById(R.id.app_settings_contact_item);
		contactItem.setOnClickListener(this);

		aboutItem = (RelativeLayout) findViewById(R.id.app_settings_about_item);
		aboutItem.setOnClickListener(this);
	}

	/**
	 * Returns the dialog it has shown so the caller can keep it and later pass it to
	 * dismissDialog.
	 */
	final ProgressDialog showLogoutProgress()
	{
		String message = getResources().getString(R.string.logout_progress_dialog_msg);
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(message);
		pd.setIndeterminate(false);
		pd.show();
		return pd;
	}

	/**
	 * Inflates a custom layout into the dialog. Both buttons receive the AlertDialog so their
	 * listeners can close it.
	 */
	protected void showContactDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
        View contactView = layoutInflater.inflate(R.layout.dialog_400, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setView(contactView);

        View noButton = contactView.findViewById(R.id.button_400_no);
        View yesButton = contactView.findViewById(R.id.button_400_yes);

       yesButton.setOnClickListener(new ContactYesListener(this, alertDialog));
	   noButton.setOnClickListener(new AppSettingsDialogClickListener(this, alertDialog));
	   alertDialog.show();
	}

	/**
	 * Two-button dialog built from string resource ids. The positive button goes to
	 * AppSettingsConfirmListener and the negative one to AppSettingsDismissListener.
	 */
	protected void showConfirmDialog(int titleResId, int messageResId)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(messageResId);
        alertDialogBuilder.setTitle(titleResId);

        alertDialogBuilder.setPositiveButton(R.string.dialog_logout_ok, new AppSettingsConfirmListener(this));

        alertDialogBuilder.setNegativeButton(R.string.dialog_logout_cancel, new AppSettingsDismissListener(this));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
	}

	@Override
	public void onClick(View paramView)
	{
		// Dispatches on the clicked view's id. An id that matches none of the five views does
		// nothing.
		if (paramView.getId() == R.id.app_settings_header_left_img)
		{
			finish();
		} else{
			if (paramView.getId() == R.id.app_settings_logout_item)
			{
	        	showConfirmDialog(R.string.dialog_settings_title_logout, R.string.dialog_settings_msg_logout_confirm);
			}else{
				if (paramView.getId() == R.id.app_settings_contact_item)
				{
					showContactDialog();
				}else{
					if (paramView.getId() == R.id.app_settings_about_item)
					{
						startActivity(new Intent(getApplicationContext(), AboutActivity.class));
					}else{
						if (paramView.getId() == R.id.app_settings_update_item)
						{
							// Asks the Umeng update agent to check for an update at once, on the
							// user's tap.
							UmengUpdateAgent.forceUpdate(getApplicationContext());
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		// Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.app_settings_activity);
		initViews();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the bind in onResume, so each foreground period holds exactly one binding.
		unbindService(serviceConnection);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The package is set on the intent so bindService can resolve it. Flag 1 is
		// Context.BIND_AUTO_CREATE.
		bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"), serviceConnection, 1);
	}
}
