/*
 * Implements ServiceApi by passing each request to a manager of the bound MainService and by
 * reading its static status fields. Most start methods first set the matching status to 1, then
 * return the manager's int result at once; the outcome arrives later through MessageHandler, and
 * clients poll the getters. Load, list and get methods return manager results directly and leave
 * the status fields alone.
 */
package com.prisazo.nj58tax.service;

import android.os.Binder;

import com.prisazo.nj58tax.remote.ServiceInfo;
import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.remote.TaskInfo;

import java.io.File;
import java.util.ArrayList;

public class ServiceBinder extends Binder implements ServiceApi {

	/**
	 * The managers are only assigned in MainService.onCreate, but this binder is built when the
	 * service object is constructed, so every delegating method relies on onCreate having run.
	 */
	final MainService service;

	public ServiceBinder(MainService service) {
		this.service = service;
	}

	@Override
	public int saveBaseRecord(StateHolder data) {
		// Unlike most start methods, this leaves infoState unchanged; so do saveIdentityRecord and
		// saveCertRecord.
		return service.accountManager.saveUser(data);
	}
	
	@Override
	public int saveBaseInfo(StateHolder data) {
		// Set before delegating so that a 2 or 3 written by the handler is not overwritten by this
		// 1.
		MainService.infoState = 1;
		return service.accountManager.updateUserBase(data);
	}

	@Override
	public int saveIdentityInfo(StateHolder data) {
		MainService.infoState = 1;
		return service.accountManager.updateUserIdentity(data);
	}

	@Override
	public int saveIdentityRecord(StateHolder data) {
		return service.accountManager.saveUserIdentity(data);
	}

	@Override
	public int saveCertRecord(StateHolder data) {
		return service.accountManager.saveUserCert(data);
	}

	@Override
	public int fetchRecommendInfo(String city) {
		MainService.infoState = 1;
		// Delegates to fetchRecommendAccountants with the city; the outcome arrives as infoState.
		return service.accountManager.fetchRecommendAccountants(city);
	}

	@Override
	public int fetchBaseInfo() {
		MainService.infoState = 1;
		// Starts the base info fetch; fetchIdentityInfo starts the identity fetch and
		// fetchCertInfo the cert fetch.
		return service.accountManager.fetchUserBase();
	}

	@Override
	public int fetchIdentityInfo() {
		MainService.infoState = 1;
		return service.accountManager.fetchUserIdentity();
	}

	@Override
	public int fetchCertInfo() {
		MainService.infoState = 1;
		return service.accountManager.fetchUserCert();
	}

	@Override
	public int getSignupState() {
		// Reads the last written value; it is 0 before any signup, because static ints start at
		// zero.
		return MainService.signupState;
	}

	@Override
	public int saveCertInfo(StateHolder data) {
		MainService.infoState = 1;
		return service.accountManager.updateUserCert(data);
	}

	@Override
	public int signUp(String cellphone, String password) {
		// The caller polls getSignupState until the 1 becomes 3 or 4.
		MainService.signupState = 1;
		return service.accountManager.startSignUp(cellphone, password);
	}

	@Override
	public int signOut() {
		MainService.signoutState = 1;
		return service.accountManager.startSignout();
	}
	
	@Override
	public int login(String cellphone, String password) {
		MainService.loginState = 1;
		return service.accountManager.startSignIn(cellphone, password);
	}

	@Override
	public int getLoginState() {
		return MainService.loginState;
	}

	@Override
	public int getSignoutState() {
		return MainService.signoutState;
	}

	@Override
	public int getInfoState() {
		return MainService.infoState;
	}
	
	@Override
	public ServiceInfo getUserInfo() {
		return MainService.userInfo;
	}

	@Override
	public StateHolder loadBaseRecord(String userId) {
		return service.accountManager.loadUser(userId);
	}
	
	/// ---------- task operations ---------- ///
	
	@Override
	public int getTaskState() {
		// Holds 1 while a submit is pending or has failed, and holds the handler's Integer after a
		// success.
		return MainService.taskState;
	}

	@Override
	public int fetchTask(String taskNumber, int timeType) {
		MainService.infoState = 1;
		// Starts a single task request; its outcome arrives in infoState with code 200.
		return service.taskManager.startOneTask(taskNumber, timeType);
	}
	
	@Override
	public TaskInfo getTask(String id) {
		return service.taskManager.getTask(id);
	}
	
	@Override
	public ArrayList getTaskList(int status) {
		return service.taskManager.getTasks(status);
	}

	@Override
	public int fetchTaskList(int timeType) {
		MainService.infoState = 1;
		// Both the list load and the single fetch report only into infoState, so they cannot be
		// told apart while polling.
		return service.taskManager.startPageLoad(timeType);
	}

	@Override
	public int submitTask(long taskId) {
		// Both fields are reset, so the caller can wait on infoState for completion and then read
		// taskState for the result.
		MainService.taskState = 1;
		MainService.infoState = 1;
		return service.taskManager.startTaskById(taskId);
	}
	
	/// ---------- upload operations ---------- ///
	
	@Override
	public int requestUploadToken() {
		MainService.infoState = 1;
		// On success, infoState becomes 2 and getUploadTokens returns the new list.
		return service.uploadManager.startTokenFetch();
	}
	
	@Override
	public int uploadFile(File file, String uploadToken) {
		MainService.infoState = 1;
		// Progress messages go into the token list rather than infoState, so infoState stays 1
		// until the upload succeeds or fails.
		return service.uploadManager.startUpload(file, uploadToken);
	}

	@Override
	public ArrayList getUploadTokens() {
		// Returns the same list object the handler keeps changing, or null after a failed fetch or
		// upload.
		return MainService.uploadTokens;
	}
	
	/// ------------------------------------------------------- ///
	
	@Override
	public ArrayList listRecommendations(String city) {
		// Unlike fetchRecommendInfo, this returns the manager's list directly and sets no status.
		return service.accountManager.loadRecommendList(city);
	}
	
	@Override
	public StateHolder loadCertRecord(String userId) {
		return service.accountManager.loadUserCert(userId);
	}
	
	@Override
	public StateHolder loadIdentityRecord(String userId) {
		return service.accountManager.loadUserIdentity(userId);
	}
}
