/*
 * Runs a bound Android service whose static status fields are shared with MessageHandler and
 * ServiceBinder. onCreate builds the three managers around one main-looper handler. The binder
 * marks an operation as started, the manager reports back through the handler, the handler writes
 * the outcome into these fields, and clients poll them through the binder.
 */
package com.prisazo.nj58tax.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prisazo.nj58tax.remote.ServiceInfo;
import com.prisazo.nj58tax.remote.TaskManager;
import com.prisazo.nj58tax.remote.UploadManager;
import com.prisazo.nj58tax.remote.UserDataManager;
import com.prisazo.nj58tax.util.AppLog;

import java.util.ArrayList;

public class MainService extends Service {
	
	/** 1 => start, 3 => success, 4 => error  */
	static int loginState;
	/**
	 * Same codes as loginState: the binder writes 1 and the handler writes 3 or 4.
	 */
	static int signupState;
	static int signoutState;
	/** 1 => start, 2 => success, 3 => error  */
	static int infoState;
	/**
	 * Set to 1 by submitTask, then replaced by the Integer in the task update success message.
	 */
	static int taskState;
	/**
	 * Replaced on a token fetch, grown by upload success and progress messages, and set to null on
	 * failure.
	 */
	static ArrayList uploadTokens;
	
	static ServiceInfo userInfo;

	UserDataManager accountManager;
	TaskManager taskManager;
	UploadManager uploadManager;

	/**
	 * Static, so every manager posts to this one handler on the main thread.
	 */
	private static Handler handler = new MessageHandler(Looper.getMainLooper());

	private ServiceBinder binder = new ServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		accountManager = new UserDataManager(handler, this);
		taskManager = new TaskManager(handler, this);
		uploadManager = new UploadManager(handler, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.logInfo(this, "Service => onDestroy");
	}

}
