/*
 * Hosts the app's home screen, whose one layout holds two panels: a home tab listing
 * recommendations for the default city and a "my" tab of account items, switched by showing one
 * and hiding the other. onClick either switches panel in place, opens a dialog, or builds an
 * intent that is started at the end of the method. Shared state lives in static AppLog fields
 * (current tab, default city, login flag, user role and check flags), which both tabs read. The
 * service is bound in onResume and unbound in onPause; showHomeTab and loadRecommendations call
 * serviceApi without a null check, so it must be assigned before either runs.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.ImageFileUtils;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener{
	
	// Common UI
	/* HOME Tab*/
	RelativeLayout taskTodayButton;
	RelativeLayout taskTomorrowButton;
	RelativeLayout taskHistoryButton;
	RelativeLayout homeButton;
	RelativeLayout userCenterButton;
	RelativeLayout discoverButton;
	ImageView headerRightImage;
	TextView headerLeftText;
	ImageView homeIcon;
	ImageView discoverIcon;
	ImageView userCenterIcon;
	/**
	 * homeTab and myTab are the two panels; after either show method runs exactly one of them is
	 * visible.
	 */
	RelativeLayout homeTab;
	/* MY Tab*/
	ImageView accountHeaderRightImage;

	RelativeLayout myTab;	
	RelativeLayout personalInfoItem;
	RelativeLayout accountSafeItem;
	RelativeLayout taskItem;
	RelativeLayout financialItem;
	RelativeLayout serviceSupportItem;
	TextView accountHeaderCenterText;
	TextView bannerText;	
	/* HOME specific UI*/
	ProgressDialog progressDialog;
	ListView recommendList;
	/**
	 * A new adapter is created on every loadRecommendations call rather than updated in place.
	 */
	RecommendAdapter recommendAdapter;
	/**
	 * Replaced with the result of listRecommendations each time recommendations are loaded.
	 */
	ArrayList recommendations = new ArrayList<>();	
	/**
	 * Never assigned in this class; showHomeTab and loadRecommendations dereference it directly.
	 */
	ServiceApi serviceApi;		
	/**
	 * loginMode and lastLoginAccount are read from intent extras in onCreate and passed on
	 * unchanged to LoginActivity.
	 */
	int loginMode = 0;
	String lastLoginAccount = null;
	
	// Common Functions
	void dismissProgressDialog(ProgressDialog progressDialog) {
		// Same guard as elsewhere: only a non-null, showing dialog is dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// HOME Specific Functions
	void loadRecommendations(String cityName) {

		// The adapter and item listener are rebuilt on each call, so the list always reflects the
		// latest listRecommendations result.
		this.recommendations =  serviceApi.listRecommendations(cityName);
		
		// The list is looked up again on each call; setEmptyView makes it show
		// main_recommend_list_empty whenever the recommendations list has no items.
		this.recommendList = (ListView) findViewById(R.id.main_recommend_list);
		this.recommendList.setEmptyView(findViewById(R.id.main_recommend_list_empty));
 		this.recommendAdapter = new RecommendAdapter(this,this.recommendations);
		this.recommendList.setAdapter(this.recommendAdapter);
	    // Item clicks go to a MainItemClickListener that receives this activity.
	    this.recommendList.setOnItemClickListener(new MainItemClickListener(this));
	}

	final void showHomeTab() {
		
		// AppLog.currentTab records the visible tab: 1 here, 3 in showMyTab.
		AppLog.currentTab = 1;
		
		this.homeTab= (RelativeLayout)findViewById(R.id.main_tab_home);
		this.myTab = (RelativeLayout)findViewById(R.id.main_tab_my);
		this.homeTab.setVisibility(View.VISIBLE);
		this.myTab.setVisibility(View.GONE);
		
		this.taskTodayButton = (RelativeLayout)findViewById(R.id.main_btn_to_task_today);
		this.taskTodayButton.setOnClickListener(this);
		this.taskTomorrowButton = (RelativeLayout)findViewById(R.id.main_btn_to_task_tomorrow);
		this.taskTomorrowButton.setOnClickListener(this);		
		this.taskHistoryButton = (RelativeLayout)findViewById(R.id.main_btn_to_task_history);
		this.taskHistoryButton.setOnClickListener(this);		
		this.homeButton = (RelativeLayout)findViewById(R.id.main_btn_to_home);
		this.homeButton.setOnClickListener(this);
		this.discoverButton= (RelativeLayout)findViewById(R.id.main_btn_to_discover);
		this.discoverButton.setOnClickListener(this);
		this.userCenterButton = (RelativeLayout)findViewById(R.id.main_btn_to_usercenter);
		this.userCenterButton.setOnClickListener(this);
		this.headerRightImage = (ImageView)findViewById(R.id.main_header_right_pic);
		this.headerRightImage.setOnClickListener(this);
		this.headerLeftText = (TextView)findViewById(R.id.main_header_left_text);
		this.headerLeftText.setOnClickListener(this);
		// The header shows AppLog.defaultCity, the same value passed to fetchRecommendInfo below.
		this.headerLeftText.setText(AppLog.defaultCity);	 		
		this.homeIcon =(ImageView)findViewById(R.id.main_btn_to_home_icon);
		this.discoverIcon =(ImageView)findViewById(R.id.main_btn_to_discover_icon);
		this.userCenterIcon =(ImageView)findViewById(R.id.main_btn_to_usercenter_icon);
		// Home icon selected and the other two unselected; showMyTab sets the reverse for the home
		// and my icons.
		this.homeIcon.setImageResource(R.drawable.ic_home_selected);
		this.discoverIcon.setImageResource(R.drawable.ic_discover_unselected);
		this.userCenterIcon.setImageResource(R.drawable.ic_my_unselected);
		 		
		// Any earlier dialog is dismissed before a new one is shown, so repeated home taps do not
		// stack dialogs.
		dismissProgressDialog(this.progressDialog);
		this.progressDialog = showProgressDialog();		
		
		// Requests recommendation info for the default city and then posts handler message code 1
		// after 2000 ms.
		serviceApi.fetchRecommendInfo(AppLog.defaultCity);
		this.handler.sendEmptyMessageDelayed(1, 2 * 1000);

	}
	
	private void showMyTab() {
			
		AppLog.currentTab = 3;
		
		this.homeTab= (RelativeLayout)findViewById(R.id.main_tab_home);
		this.myTab = (RelativeLayout)findViewById(R.id.main_tab_my);
		this.homeTab.setVisibility(View.GONE);
		this.myTab.setVisibility(View.VISIBLE);

		this.accountHeaderCenterText = (TextView)findViewById(R.id.user_account_header_center_text);
		// Role 2 gets the accountant title and role 1 the boss title; any other role leaves the
		// header text as the layout set it.
		if(AppLog.userRole == 2){
			this.accountHeaderCenterText.setText(R.string.user_account_header_title_accountant);
		}else if(AppLog.userRole == 1) {
			this.accountHeaderCenterText.setText(R.string.user_account_header_title_boss);
		}
		this.accountHeaderRightImage = (ImageView)findViewById(R.id.user_account_header_right_pic);
		this.accountHeaderRightImage.setOnClickListener(this);
		this.bannerText = (TextView)findViewById(R.id.user_account_banner_text);		
		// Both checks passed gives the certified banner, neither gives the uncertified one, and
		// exactly one gives the partial banner; for example identityChecked true and certChecked
		// false selects partcert.
		if(AppLog.identityChecked && AppLog.certChecked){
			this.bannerText.setText(R.string.user_account_banner_text_cert);
		}else if(!AppLog.identityChecked && !AppLog.certChecked) {
			this.bannerText.setText(R.string.user_account_banner_text_uncert);
		}else{
			this.bannerText.setText(R.string.user_account_banner_text_partcert);
		}
		this.personalInfoItem = (RelativeLayout)findViewById(R.id.user_account_personal_info_item);
		this.personalInfoItem.setOnClickListener(this);
 		this.accountSafeItem = (RelativeLayout)findViewById(R.id.user_account_account_safe_item);
 		this.accountSafeItem.setOnClickListener(this);		
 		this.taskItem = (RelativeLayout)findViewById(R.id.user_account_task_item);
 		this.taskItem.setOnClickListener(this);		
 		this.financialItem = (RelativeLayout)findViewById(R.id.user_account_financial_item);
 		this.financialItem.setOnClickListener(this);		
 		this.serviceSupportItem = (RelativeLayout)findViewById(R.id.user_account_service_support_item);
 		this.serviceSupportItem.setOnClickListener(this);	
 		this.homeIcon =(ImageView)findViewById(R.id.main_btn_to_home_icon);
		this.discoverIcon =(ImageView)findViewById(R.id.main_btn_to_discover_icon);
		this.userCenterIcon =(ImageView)findViewById(R.id.main_btn_to_usercenter_icon);
		this.homeIcon.setImageResource(R.drawable.ic_home_unselected);
		this.discoverIcon.setImageResource(R.drawable.ic_discover_unselected);
		this.userCenterIcon.setImageResource(R.drawable.ic_my_selected);
		return;
	}	
	
	 private ProgressDialog showProgressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this);		
		progressDialog.setMessage(getResources().getString(R.string.loading_progress_dialog_msg));
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		return progressDialog;			
	}
		  
	/**
	 * Uses the same dialog_400 layout as the login screen, with listeners that receive this
	 * activity and the dialog.
	 */
	protected void showDialog400(){
		
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.dialog_400, null);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view);

		view.findViewById(R.id.button_400_yes).setOnClickListener(new MainDialog400YesListener(this, dialog));
		view.findViewById(R.id.button_400_no).setOnClickListener(new MainDialogCloseListener(this, dialog));
		dialog.show(); 
		
	}
		
	/**
	 * title and msg are string resource ids; the positive button goes to MainExitDialogListener
	 * and the negative to MainDialogDismissListener.
	 */
	protected void showLogoutDialog(int title, int msg) {
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
		customBuilder.setMessage(msg);
		customBuilder.setTitle(title);		
		customBuilder.setPositiveButton(R.string.dialog_logout_ok, new MainExitDialogListener(this));
		customBuilder.setNegativeButton(R.string.dialog_logout_cancel, new MainDialogDismissListener(this));
		AlertDialog dialog = customBuilder.create();		
		dialog.show();
	}
		 
	/*
	* Override onBackPressed
	*/
	@Override
	public void onBackPressed () {
		// super.onBackPressed is never called, so back never closes this screen: logged in it asks
		// for logout confirmation, otherwise it does nothing.
		if(AppLog.loggedIn == true){
			showLogoutDialog(R.string.dialog_settings_title_logout, R.string.dialog_settings_msg_logout_confirm);
		}else{
			//Ignore			
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;

		// Today and discover both open TaskMainActivity in view mode 1; tomorrow uses mode 2 and
		// history mode 3.
		if((v.getId() == R.id.main_btn_to_task_today)||(v.getId() == R.id.main_btn_to_discover)){

 			intent = new Intent(getApplicationContext(), TaskMainActivity.class);
 			intent.putExtra("taskViewMode", 1);

		} else if(v.getId() == R.id.main_btn_to_task_tomorrow){

 			intent = new Intent(getApplicationContext(), TaskMainActivity.class);
 			intent.putExtra("taskViewMode", 2);

		} else if(v.getId() == R.id.main_btn_to_task_history){
			
 			intent = new Intent(getApplicationContext(), TaskMainActivity.class);
 			intent.putExtra("taskViewMode", 3);
 			
		} else if(v.getId() == R.id.main_header_right_pic) {
			
 			// Opens a dialog only; intent stays null, so nothing is started below.
 			showDialog400();
 			
		} else if(v.getId() == R.id.main_header_left_text) {
			
 			intent = new Intent(getApplicationContext(), CitySelectionActivity.class);

		} else if(v.getId() == R.id.user_account_header_right_pic) {
			
 			intent = new Intent(getApplicationContext(), AppSettingsActivity.class);
 			
		} else if(v.getId() == R.id.main_btn_to_usercenter) {

			// A logged-in user switches to the my tab in place; otherwise LoginActivity is opened
			// with the mode and account this activity received.
			if(AppLog.loggedIn == true){
				
				showMyTab();
				
			}else{
				
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.putExtra("loginMode", this.loginMode);
				intent.putExtra("lastLoginAccount", this.lastLoginAccount);	
			}
			
 		}else if(v.getId() == R.id.main_btn_to_home) {
 			
			showHomeTab();
			
 		}else if(v.getId() == R.id.user_account_personal_info_item) {
 			
 			// Passes lastLoginAccount along.
 			intent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
 			intent.putExtra("lastLoginAccount", this.lastLoginAccount);
 			
 			
 		} 		

		// Every branch that builds an intent starts it here; in-place actions and unmatched ids
		// leave it null.
		if(intent != null)			
			startActivity(intent);
	}

	/*
	 * Message Processor
	 */
	Handler handler = new MainHandler(this, Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		
		// Runs the Umeng update check each time the activity is created.
		UmengUpdateAgent.update(this);
		
		// start layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// onCreate itself sets up neither tab; panels and listeners are wired only when
		// showHomeTab or showMyTab runs.
		setContentView(R.layout.main_activity);
		
		Intent intent =getIntent();
		
		// Defaults are 0 for the mode and null for the account when the extras are absent.
		this.loginMode = intent.getIntExtra("loginMode", 0);
		this.lastLoginAccount = intent.getStringExtra("lastLoginAccount");
		
		// create photo folder if not exists
		ImageFileUtils.ensureDirectory(AppLog.photoDir);	

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the bind in onResume, so the binding only lasts while the activity is in the
		// foreground.
		unbindService(this.serviceConnection);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Bind to the service.
	     bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"),
	                this.serviceConnection, Context.BIND_AUTO_CREATE);		
	}	

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection serviceConnection = new MainServiceConnection(this);
}
