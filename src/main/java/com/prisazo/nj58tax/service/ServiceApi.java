package com.prisazo.nj58tax.service;

import com.prisazo.nj58tax.remote.ServiceInfo;
import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.remote.TaskInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Int-returning methods start asynchronous work. Their outcome arrives later through getInfoState
 * or the matching state getter; the returned int is whatever the manager returns.
 */
public interface ServiceApi {

	/** 创建新的账户信息
	 * @param data
	 */
	public int saveBaseRecord(StateHolder data);
	
	/** 更新对应的基本信息
	 * @param data
	 */
	public int saveBaseInfo(StateHolder data);
	
	/** 更新身份信息
	 * @param data
	 */
	public int saveIdentityInfo(StateHolder data);
	
	/** 保存身份信息
	 * @param data
	 */
	public int saveIdentityRecord(StateHolder data);
	
	/** 保存证件信息
	 * @param data
	 */
	public int saveCertRecord(StateHolder data);
	
	/** 请求推荐会计信息
	 * @param city
	 */
	public int fetchRecommendInfo(String city);
	
	/** 请求基本信息
	 */
	public int fetchBaseInfo();
	
	/** 请求身份信息
	 */
	public int fetchIdentityInfo();
	
	/** 请求证件信息
	 */
	public int fetchCertInfo();
	
	/** 获得注册状态
	 */
	public int getSignupState();

	/** 更新证件信息
	 * @param data
	 */
	public int saveCertInfo(StateHolder data);
	
	/** 账户注册
	 * @param cellphone
	 * @param password
	 */
	public int signUp(String cellphone, String password);
	
	/** 用户登录
	 * @param cellphone
	 * @param password
	 */
	public int login(String cellphone, String password);
	
	/** 获得userInfo
	 */
	public ServiceInfo getUserInfo();
	
	/** 获得登录状态
	 */
	public int getLoginState();
	
	/** 获得注销状态
	 */
	public int getSignoutState();
	
	/** 获得信息状态
	 */
	public int getInfoState();
	
	/**
	 * Loaded through the account manager; no state flag is touched.
	 */
	public StateHolder loadBaseRecord(String userId);
	
	public StateHolder loadIdentityRecord(String id);
	
	public StateHolder loadCertRecord(String userId);
	
	/**
	 * Raw list whose element type is set by the account manager.
	 */
	public ArrayList listRecommendations(String city);
	
	/**
	 * Set to 1 by submitTask, then on success to the Integer carried by the task update result.
	 */
	public int getTaskState();


	/** 登出用户
	 */
	public int signOut();
	
	
	
	/// ---------- task operations ---------- ///
	
	public TaskInfo getTask(String id);
	
	/** 拿到任务列表
	 * @param status
	 */
	public ArrayList getTaskList(int status);
	
	/** 按ID提交任务
	 * @param taskId
	 */
	public int submitTask(long taskId);
	
	/** 请求任务信息
	 * @param taskNumber
	 * @param timeType
	 */
	public int fetchTask(String taskNumber, int timeType);
	
	
	
	/// ---------- upload operations ---------- ///
	
	/** 获得上传Token
	 */
	public int requestUploadToken();
	
	/**
	 * Null after a failed token fetch or failed upload. An upload result is inserted at index 1
	 * and each progress value, as text, at index 2; later entries shift right.
	 */
	public ArrayList getUploadTokens();
	
	/**
	 * Progress and completion are reported through getUploadTokens and getInfoState.
	 */
	public int uploadFile(File file, String uploadToken);

	
	
	/// ---------- misc ---------- ///
	
	public int fetchTaskList(int timeType);
}
