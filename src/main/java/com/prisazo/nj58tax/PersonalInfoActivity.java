/*
 * Shows and edits the signed-in user's profile, held in a StateHolder. onCreate creates an empty
 * StateHolder and binds the service right away, and onDestroy unbinds it, so the binding lasts for
 * the activity's whole life instead of following resume and pause. showProfile wires the items and
 * shows userProfile.userBase.nickname; the nickname item opens NickNameEditActivity for a result,
 * and onActivityResult copies the returned name into the profile and redraws it. Identity, cert
 * and save taps each show a progress dialog, call a serviceApi method and post a handler message
 * two seconds later.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;

public class PersonalInfoActivity extends Activity implements View.OnClickListener{

	/**
	 * Set in onCreate from AppLog.loginToken.
	 */
	String accountName;
	TextView nicknameText;
	/**
	 * A fresh StateHolder from onCreate whose userBase is read by showProfile and the nickname
	 * item and written by onActivityResult.
	 */
	StateHolder userProfile;
	ServiceApi serviceApi;		
	RelativeLayout nicknameItem;
	RelativeLayout identityItem;
	RelativeLayout certItem;
	ImageView headerLeftImage;
	Button saveButton;
	ProgressDialog progressDialog;
	
	/**
	 * Each request picks its own progress message by string resource id.
	 */
	private ProgressDialog showProgressDialog(int msgResourceId) {
		ProgressDialog progressDialog = new ProgressDialog(this);		
		progressDialog.setMessage(getResources().getString(msgResourceId));
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		return progressDialog;			
	}	

	void dismissProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	void showProfile(StateHolder userProfile) {
		
		// Listeners are attached again on every showProfile call, for example after a nickname
		// change; each set call replaces the earlier listener.
		this.nicknameItem = (RelativeLayout)findViewById(R.id.personal_info_settings_nickname_item); 
		this.nicknameItem.setOnClickListener(this);
		this.identityItem = (RelativeLayout)findViewById(R.id.personal_info_settings_identity_item); 
		this.identityItem.setOnClickListener(this);
		this.certItem = (RelativeLayout)findViewById(R.id.personal_info_settings_cert_item); 
		this.certItem.setOnClickListener(this);
		this.saveButton = (Button)findViewById(R.id.personal_info_btn_save);
		this.saveButton.setOnClickListener(this);
		
		this.nicknameText = (TextView)findViewById(R.id.personal_info_settings_nickname_item_content);
		// Requires userProfile.userBase to be non-null; a null userBase throws here.
		this.nicknameText.setText(userProfile.userBase.nickname);
		
		this.headerLeftImage = (ImageView)this.findViewById(R.id.personal_info_header_left_img);
		this.headerLeftImage.setOnClickListener(this);				
	}

	/*
	 * Message Processor
	 */
	Handler handler = new PersonalInfoHandler(this, Looper.getMainLooper());

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection serviceConnection = new PersonalInfoServiceConnection(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		AppLog.logInfo(this,"onActivityResult => ");

		// Request code 1 matches the nickname editor started in onClick; a cancelled result or
		// missing extras leave the profile unchanged. For example, saving "Tom" in the editor sets
		// userBase.nickname to "Tom" and redraws the profile.
		if(requestCode == 1){
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				if(b!=null) {
					String newNickName = b.getString("newNickName");
					this.userProfile.userBase.nickname = newNickName;
					AppLog.logInfo(this,"onActivityResult => newNickName: "+newNickName);
					showProfile(this.userProfile);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.personal_info_header_left_img){
			finish();
		}else if(v.getId() == R.id.personal_info_settings_identity_item){
			// Each request posts its own message code 2000 ms later: 3 for identity info, 4 for
			// cert info, 2 for save.
			this.progressDialog = showProgressDialog(R.string.personal_info_query_progress_dialog_msg); 
			serviceApi.fetchIdentityInfo();
			handler.sendEmptyMessageDelayed(3, 2*1000);	       
		}else if(v.getId() == R.id.personal_info_settings_cert_item){
			this.progressDialog = showProgressDialog(R.string.personal_info_query_progress_dialog_msg); 
			serviceApi.fetchCertInfo();
			handler.sendEmptyMessageDelayed(4, 2*1000);	       			
		}else if(v.getId() == R.id.personal_info_settings_nickname_item){
 			Intent intent = new Intent(getApplicationContext(), NickNameEditActivity.class);
 			// Sends the current nickname so the editor opens pre-filled.
 			intent.putExtra("oldNickName", this.userProfile.userBase.nickname);
			
 			startActivityForResult(intent, 1);
 			
		}else if(v.getId() == R.id.personal_info_btn_save){
			this.saveButton.setEnabled(false);
			this.progressDialog = showProgressDialog(R.string.personal_info_progress_dialog_msg); 
			// Both save calls receive the same profile object, record first and then info, before
			// message code 2 is posted.
			serviceApi.saveBaseRecord(this.userProfile);
			serviceApi.saveBaseInfo(this.userProfile);
			this.handler.sendEmptyMessageDelayed(2, 2 * 1000);
 		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_activity);

		getIntent();

		this.userProfile = new StateHolder();
		// accountName holds the same value as AppLog.loginToken.
		this.accountName = AppLog.loginToken;

		// Bind to the service.
	    bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"),
	                this.serviceConnection, Context.BIND_AUTO_CREATE);	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbinding here pairs with the bind in onCreate; pending handler messages are then
		// removed so none arrives after destruction.
		unbindService(this.serviceConnection);
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * onPause and onResume only call super; the service binding is not tied to them here.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}	
}
