/*
 * Shows a login screen with either a full account-and-password form or a password-only form for a
 * remembered account, and sends the entered credentials through the bound ServiceApi. onCreate
 * reads the mode and account from the launching intent, builds one of the two layouts and wires
 * its controls to onClick. The service is bound in onResume and unbound in onPause, and serviceApi
 * starts null, so onClick checks it before logging in. A login tap shows a progress dialog,
 * disables the login button, calls serviceApi.login and posts handler message code 1 two seconds
 * later; onDestroy drops any pending handler messages.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisazo.nj58tax.service.ServiceApi;

public class LoginActivity extends Activity implements View.OnClickListener{

	/**
	 * Both containers sit in the same layout; each setup method makes exactly one of them visible
	 * and hides the other.
	 */
	RelativeLayout loginFullContainer;
	RelativeLayout loginPartialContainer;

	TextView forgotPasswdText;
	TextView partialAccountText;
	
	/**
	 * These view fields are reassigned by whichever setup method runs, so onClick always reads the
	 * controls of the current form; in partial mode usernameEdit stays null.
	 */
	EditText usernameEdit;
	EditText passwdEdit;
	Button loginButton;
	Button signupButton;
	/**
	 * Kept in a field so the dialog shown during a login request can be dismissed later by whoever
	 * holds this activity.
	 */
	ProgressDialog progressDialog;
	ImageView headerLeftImage;
		
	/**
	 * Starts null and is never assigned in this class; onClick skips the login call while it is
	 * still null.
	 */
	ServiceApi serviceApi;		
	int loginMode = 0;  // 1: full login form, 2: password only for the last account
	/**
	 * Comes from the lastLoginAccount intent extra and is null when the extra is absent; the
	 * partial form both shows it and logs in with it.
	 */
	String lastLoginAccount = null;
	
	/**
	 * Dismisses only a dialog that exists and is showing, so calling it with null or twice in a
	 * row does nothing.
	 */
	final void dismissProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
    /**
     * Sets up the UI for the full branch.
     */
	private void setupFullLoginView() {
		// Both containers are looked up in either setup method because each method toggles both
		// visibilities.
		loginFullContainer = (RelativeLayout) findViewById(R.id.login_full_container);
		loginPartialContainer = (RelativeLayout) findViewById(R.id.login_partial_container);
		loginFullContainer.setVisibility(View.VISIBLE);
		loginPartialContainer.setVisibility(View.GONE);
		
		usernameEdit = (EditText)findViewById(R.id.login_username);
		passwdEdit = (EditText)findViewById(R.id.login_passwd);
		loginButton = (Button)findViewById(R.id.user_login);
		// All controls share this activity as their listener, and onClick tells them apart by view
		// id.
		loginButton.setOnClickListener(this);	
		signupButton = (Button)findViewById(R.id.user_signup);
		signupButton.setOnClickListener(this);	
		headerLeftImage = (ImageView)findViewById(R.id.login_header_left_img);
		headerLeftImage.setOnClickListener(this);
		forgotPasswdText = (TextView) findViewById(R.id.login_forgot_passwd);
		forgotPasswdText.setOnClickListener(this);
	}

    /**
     * Sets up the UI for the partial branch.
     */
	private void setupPartialLoginView() {
		loginFullContainer = (RelativeLayout) findViewById(R.id.login_full_container);
		loginPartialContainer = (RelativeLayout) findViewById(R.id.login_partial_container);
		loginFullContainer.setVisibility(View.GONE);
		loginPartialContainer.setVisibility(View.VISIBLE);
		
		partialAccountText = (TextView)findViewById(R.id.login_partial_user_account);
		partialAccountText.setText(lastLoginAccount);		
		// The partial form reuses the passwdEdit and loginButton fields but with its own view ids,
		// so the user_partial_login branch reads this password box.
		passwdEdit = (EditText)findViewById(R.id.login_partial_passwd);
		loginButton = (Button)findViewById(R.id.user_partial_login);
		loginButton.setOnClickListener(this);
		signupButton = (Button)findViewById(R.id.user_partial_signup);
		signupButton.setOnClickListener(this);
	}

	 /**
	  * Creates and shows a new dialog on every call; the caller stores it so it can be dismissed
	  * later.
	  */
	 private ProgressDialog showProgressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this);		
		progressDialog.setMessage(getResources().getString(R.string.login_progress_dialog_msg));
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		return progressDialog;			
	}
	 
	  /**
	   * Inflates the shared dialog_400 layout and hands both button listeners this activity and
	   * the dialog so they can act on it and close it.
	   */
	  protected void showForgotPasswdDialog(){
		  LayoutInflater factory = LayoutInflater.from(this);
		  View view = factory.inflate(R.layout.dialog_400, null);
		  AlertDialog dialog = new AlertDialog.Builder(this).create();
		  dialog.setView(view);

		  view.findViewById(R.id.button_400_yes).setOnClickListener(new Dialog400YesListener(this, dialog));
		  view.findViewById(R.id.button_400_no).setOnClickListener(new LoginDialogCloseListener(this, dialog));
		  dialog.show();	
	  }		  
	 
		/**
		 * title and msg are string resource ids; the single positive button is handled by
		 * LoginDialogDismissListener.
		 */
		protected void showAlertDialog(int title, int msg) {
			AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);	
			customBuilder.setMessage(msg);
			customBuilder.setTitle(title);		
			customBuilder.setPositiveButton(R.string.dialog_auth_ok, new LoginDialogDismissListener(this));
			AlertDialog dialog = customBuilder.create();		
			dialog.show();
		}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; any id without a branch is ignored.
		if(v.getId() == R.id.login_header_left_img){

			finish();
			
		}else if(v.getId() == R.id.user_signup){
			
 			// Starts sign-up without finishing this activity, so going back returns to the login
 			// screen.
 			Intent mainIntent = new Intent(getApplicationContext(), SignupActivity.class);
 			startActivity(mainIntent);	
 			 
		}else if(v.getId() == R.id.user_login){ 
			
			String account = usernameEdit.getEditableText().toString();
			// An empty account or an empty password shows the same validation message and stops
			// before anything is sent.
			if(account.length() < 1){
				showAlertDialog(R.string.dialog_auth_title_err, R.string.dialog_account_valid_msg);
				return;	
			}
			String passwd = passwdEdit.getEditableText().toString();
			if(passwd.length() < 1){
				showAlertDialog(R.string.dialog_auth_title_err, R.string.dialog_account_valid_msg);
				return;	
			}			
			if (serviceApi == null) return; // not connected yet: the tap is dropped
			// The progress dialog and the disabled button come only after validation and the
			// service check, so a rejected tap leaves the screen unchanged.
			progressDialog = showProgressDialog();
			loginButton.setEnabled(false);	
			serviceApi.login(account, passwd);
			// Posts message code 1 to the handler 2000 ms after the login call; for example, a tap
			// at time t is followed by what=1 arriving at t + 2000 ms.
			this.handler.sendEmptyMessageDelayed(1, 2*1000);
 		}else if(v.getId() == R.id.user_partial_login){ 
			
			if (serviceApi == null) return; // not connected yet: the tap is dropped
			// Unlike the full form, this branch does not check for an empty password, and it shows
			// the progress dialog before reading the field.
			progressDialog = showProgressDialog();
			
			String passwd = passwdEdit.getEditableText().toString();
			
			loginButton.setEnabled(false);
 				
			// Logs in with the account passed in the intent rather than a typed one.
			serviceApi.login(lastLoginAccount, passwd);
			this.handler.sendEmptyMessageDelayed(1, 2*1000);
 			
		}else if(v.getId() == R.id.login_forgot_passwd){ 
			
			showForgotPasswdDialog();

		}
	}

	/*
	 * Message Processor
	 */
	Handler handler = new LoginHandler(this, Looper.getMainLooper());
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);

		Intent intent =getIntent();
		
		// Defaults to 0 when the launching intent has no loginMode extra.
		loginMode = intent.getIntExtra("loginMode", 0);
		lastLoginAccount = intent.getStringExtra("lastLoginAccount");
		
		// the full login form is always used
		loginMode = 1;

		// A mode other than 1 or 2 would set up neither form and leave the view fields null.
		if(loginMode == 1) {  // to login
			setupFullLoginView();
		}else if(loginMode == 2){
			setupPartialLoginView();
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every pending message, including a delayed code 1 from a login tap, so none is
		// delivered after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unbinding here pairs with the bind in onResume, so each resume binds again with the same
		// connection object.
		unbindService(this.serviceConnection);
	}

	@Override	
	public void onResume() {
		// The bind intent names the service action and sets an explicit package; BIND_AUTO_CREATE
		// starts the service if it is not already running.
		super.onResume();
		
		// Bind to the service.
	     bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"),
	                this.serviceConnection, Context.BIND_AUTO_CREATE);					
	}
	
    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection serviceConnection = new LoginServiceConnection(this);
}
