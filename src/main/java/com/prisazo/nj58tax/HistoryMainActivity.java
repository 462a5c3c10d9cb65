/*
 * Shows a task's details read-only and lets the user refetch them through a bound ServiceApi. The
 * task number, time type and sid come from the intent in onCreate. onResume binds the service and
 * onPause unbinds it, so service calls from clicks happen while the screen is in front. startQuery
 * does not wait for the reply: it shows a loading dialog, asks for the task, and leaves the rest
 * to message 1 on timerHandler. Unlike the fight screen, it has no countdown and no submit action.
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

public class HistoryMainActivity extends Activity implements View.OnClickListener {

	TaskInfo taskDetail;
	String taskNum;
	ServiceApi mainService;

	ProgressDialog loadingDialog;

	ImageView leftImage;
	ImageView rightImage;
	int timeType;
	private long taskSid;

	/**
	 * Runs on the main looper; onDestroy removes all of its pending messages.
	 */
	Handler timerHandler = new HistoryMainActivityHandler(this, Looper.getMainLooper());

	/**
	 * The same instance has to go to both bindService and unbindService.
	 */
	private ServiceConnection serviceConnection = new HistoryMainServiceConnection(this);

	//base info
	TextView counterTitleText;  
	TextView cityText;  
	TextView domainText;
	TextView typeText;  
	TextView durationText;
	TextView priceText;
	TextView onsiteText;
	TextView snumText;  

	private long startTime = 0L;

	/**
	 * Returns a new dialog that is already showing; startQuery keeps it in the field.
	 */
	private ProgressDialog showLoadingDialog() {
		ProgressDialog loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loading_progress_dialog_msg));	
		loadingDialog.setIndeterminate(false);
		loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * Accepts null and closed dialogs, so startQuery can call it before any dialog exists.
	 */
	void dismissDialog(ProgressDialog dlg) {
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	/**
	 * Finds each view on every call, so setContentView must already have run. Repeated calls only
	 * re-set the listeners and the text.
	 */
	void showTaskDetail(TaskInfo taskResp) {

		//buttons
		leftImage = (ImageView) this.findViewById(R.id.task_history_details_header_left_img);
		leftImage.setOnClickListener(this);
		rightImage = (ImageView) this.findViewById(R.id.task_history_details_header_right_img);
		rightImage.setOnClickListener(this);

		counterTitleText = (TextView) this.findViewById(R.id.task_history_details_name_item_text);
		counterTitleText.setText(taskResp.companyName);
		cityText = (TextView) this.findViewById(R.id.task_history_details_city_item_text);
		cityText.setText(taskResp.city);
		typeText = (TextView) this.findViewById(R.id.task_history_details_type_item_text);
		typeText.setText(taskResp.companyType);
		domainText = (TextView) this.findViewById(R.id.task_history_details_domain_item_text);
		domainText.setText(taskResp.industry);
		priceText = (TextView) this.findViewById(R.id.task_history_details_price_item_text);
		// String.valueOf gives setText a CharSequence; an int passed straight to setText would be
		// read as a resource id.
		priceText.setText(String.valueOf(taskResp.price));
		durationText = (TextView) this.findViewById(R.id.task_history_details_duration_item_text);
		durationText.setText(String.valueOf(taskResp.serviceCycle));
		onsiteText = (TextView) this.findViewById(R.id.task_history_details_onsite_item_text);
		onsiteText.setText(taskResp.visitingService);
		snumText = (TextView) this.findViewById(R.id.task_history_details_snum_item_text);
		snumText.setText(taskResp.taskNumber);
	}

	/**
	 * Message 1 reaches timerHandler one second after the request. A dialog left from an earlier
	 * call is dismissed before the field is overwritten.
	 */
	final void startQuery(String taskNum, int timeType) {
		dismissDialog(loadingDialog);
		loadingDialog = showLoadingDialog();
		mainService.fetchTask(taskNum, timeType);

		timerHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Only the two header images react. The left one closes the screen, and the right one calls
	 * startQuery with the values read from the intent.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task_history_details_header_left_img) {
			this.finish();
		} else if (v.getId() == R.id.task_history_details_header_right_img) {
			startQuery(taskNum, timeType);
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to precede setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.task_history_details);

		this.taskNum = getIntent().getStringExtra("task_num");
		// A missing time type becomes 1 and a missing sid becomes 0; a missing task number leaves
		// taskNum null.
		this.timeType = getIntent().getIntExtra("time_type", 1);
		this.taskSid = getIntent().getLongExtra("task_sid", 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token drops every pending message, so no delayed message reaches a destroyed
		// activity.
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the bind in onResume.
		unbindService(serviceConnection);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The explicit package makes the intent explicit, as bindService requires on Android 5.0
		// and later.
		bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"), serviceConnection, BIND_AUTO_CREATE);
	}
}
