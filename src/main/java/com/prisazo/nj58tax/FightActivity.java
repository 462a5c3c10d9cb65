/*
 * Shows one task's details, starts a countdown when they appear, and lets the user refetch or
 * submit the task through a bound ServiceApi. onCreate reads the task number, time type and sid
 * from the intent. onResume binds the service and onPause unbinds it. The service calls return
 * nothing here: each is followed by a delayed message to timerHandler (1 after a fetch, 3 after a
 * submit), and that handler carries the flow on. showTaskDetail wires the views and posts
 * countdownTask, and onDestroy clears both handlers.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.nj58tax.remote.TaskInfo;
import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.TimeSplitter;

import java.util.ArrayList;

public class FightActivity extends Activity implements View.OnClickListener {

	TaskInfo taskDetail;
	String taskNum;
	ServiceApi mainService;
	
	ProgressDialog loadingDialog;
	ProgressDialog fightDialog;
	
	/**
	 * Built without a Looper argument, so it uses the looper of the thread that constructs the
	 * activity. It runs only countdownTask.
	 */
	Handler handler = new Handler();
	/**
	 * Holds a reference to the activity. showTaskDetail posts it and onDestroy removes it.
	 */
	Runnable countdownTask = new FightCountdownTask(this);
	TextView counterTitleText;
	TextView counterTimeText;
	ImageView fightButton;
	ImageView leftImage;
	ImageView rightImage;
	int timeType;
	long taskSid;

	/**
	 * Wall-clock milliseconds from when showTaskDetail ran; it stays 0 until then.
	 */
	long startTime = 0L;
	
	//countdown
	TimeSplitter timeSplitter;
	ArrayList timeParts;

	//base info
	TextView nameText;  
	TextView cityText;  
	TextView domainText;
	TextView typeText;  
	TextView durationText;
	TextView priceText;
	TextView onsiteText;
	TextView snumText;  
	
	/**
	 * Returns a new dialog that is already showing. The caller stores it so it can be dismissed
	 * later.
	 */
	private ProgressDialog showLoadingDialog() {
		ProgressDialog loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loading_progress_dialog_msg));	
		loadingDialog.setIndeterminate(false);
		loadingDialog.show();
		return loadingDialog;
	}
	
	/**
	 * Accepts null and dialogs that are already closed, so it can be called before any dialog
	 * exists.
	 */
	void dismissDialog(ProgressDialog dlg) {
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
	
	/**
	 * Bound to the main looper. It receives message 1 from startFight and message 3 after the
	 * fight button submits.
	 */
	Handler timerHandler = new FightActivityHandler(this, Looper.getMainLooper());
	
    /**
     * The same instance has to go to both bindService and unbindService.
     */
    private ServiceConnection serviceConnection = new FightServiceConnection(this);

    /**
     * Looks the views up on every call, so setContentView in onCreate must already have run. The
     * fight button starts disabled, and nothing in this method enables it.
     */
    void showTaskDetail(TaskInfo taskResp) {
    	counterTitleText = (TextView) this.findViewById(R.id.task_future_details_counter_title);
    	counterTimeText = (TextView) this.findViewById(R.id.task_future_details_counter_time);
    	fightButton = (ImageView) this.findViewById(R.id.task_future_details_fight);
    	fightButton.setEnabled(false);
    	fightButton.setOnClickListener(this);
		
		//buttons
		leftImage = (ImageView) this.findViewById(R.id.task_future_details_header_left_img);
		leftImage.setOnClickListener(this);
		rightImage = (ImageView) this.findViewById(R.id.task_future_details_header_right_img);
		rightImage.setOnClickListener(this);
    	
    	nameText = (TextView) this.findViewById(R.id.task_future_details_name_item_text);
    	nameText.setText(taskResp.companyName);
    	cityText = (TextView) this.findViewById(R.id.task_future_details_city_item_text);
    	cityText.setText(taskResp.city);
		typeText = (TextView) this.findViewById(R.id.task_future_details_type_item_text);
    	typeText.setText(taskResp.companyType);
		domainText = (TextView) this.findViewById(R.id.task_future_details_domain_item_text);
		domainText.setText(taskResp.industry);
		priceText = (TextView) this.findViewById(R.id.task_future_details_price_item_text);
		// String.valueOf gives setText a CharSequence; an int passed straight to setText would be
		// read as a resource id.
		priceText.setText(String.valueOf(taskResp.price));
		durationText = (TextView) this.findViewById(R.id.task_future_details_duration_item_text);
		durationText.setText(String.valueOf(taskResp.serviceCycle));
		onsiteText = (TextView) this.findViewById(R.id.task_future_details_onsite_item_text);
		onsiteText.setText(taskResp.visitingService);
		snumText = (TextView) this.findViewById(R.id.task_future_details_snum_item_text);
    	snumText.setText(taskResp.taskNumber);
    	
    	//started the time checker
		startTime = System.currentTimeMillis();
    	// A zero delay still queues the runnable, so it runs after the current message finishes
    	// rather than inside this call.
    	handler.postDelayed(countdownTask, 0L);
	}
	
    /**
     * The service reply is not awaited here. Message 1 goes to timerHandler one second later,
     * which handles what follows. loadingDialog is replaced after an earlier one is
     * dismissed.
     */
    final void startFight(String taskNum, int timeType) {
    	dismissDialog(loadingDialog);
    	loadingDialog = showLoadingDialog();
    	mainService.fetchTask(taskNum, timeType);
    	
    	timerHandler.sendEmptyMessageDelayed(1, 1000);
    }
    
	private ProgressDialog showFightDialog() {
		ProgressDialog fightDialog = new ProgressDialog(this);
		fightDialog.setMessage(getResources().getString(R.string.fight_progress_dialog_msg));	
		fightDialog.setIndeterminate(false);
		fightDialog.show();
		return fightDialog;
	}
	
	/**
	 * The left header image closes the screen, the right header image refetches with the intent's
	 * values, and the fight button submits taskSid.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task_future_details_header_left_img) {
			this.finish();
		} else if (v.getId() == R.id.task_future_details_header_right_img) {
			startFight(taskNum, timeType);
		} else if (v.getId() == R.id.task_future_details_fight) {
			fightDialog = showFightDialog();
			mainService.submitTask(taskSid);
			// Disabled so a second tap cannot submit again while the reply is pending; message 3
			// follows one second later.
			fightButton.setEnabled(false);
			timerHandler.sendEmptyMessageDelayed(3, 1000);
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.task_future_details);
		
		this.taskNum = getIntent().getStringExtra("task_num");
		// Missing extras fall back to time type 1 and sid 0. A missing task number leaves taskNum
		// null.
		this.timeType = getIntent().getIntExtra("time_type", 1);
		this.taskSid = getIntent().getLongExtra("task_sid", 0);
		this.timeSplitter = new TimeSplitter();
		this.timeParts = new ArrayList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(countdownTask);
		// A null token removes every pending message and callback, so nothing delayed runs after
		// destruction.
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the bind in onResume, so mainService is bound only while the screen is in
		// front.
		unbindService(serviceConnection);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// setPackage makes the intent explicit, which bindService requires on Android 5.0 and
		// later.
		bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"), serviceConnection, BIND_AUTO_CREATE);
	}
}
