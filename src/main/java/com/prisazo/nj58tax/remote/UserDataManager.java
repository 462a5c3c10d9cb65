/*
 * Holds the signed-in user's state and starts the account workers that sync it with the server.
 * Update methods first copy chosen fields of the given StateHolder into the shared userInfo, then
 * start a worker that reads userInfo on its own thread. Fetch workers write into userInfo and the
 * DatabaseHelper cache, while load and save methods use the cache directly on the caller's thread.
 * Workers keep using userInfo after the start method returns, so it should not be changed before
 * the handler reply.
 */
package com.prisazo.nj58tax.remote;

import android.content.Context;
import android.os.Handler;

import com.prisazo.nj58tax.database.DatabaseHelper;

import java.util.ArrayList;

/*
  Each start/fetch/update method runs its request on a new worker thread and
  returns 0 at once. The worker then sends a message to the handler with
  message.what = 1, message.arg1 = the request code and message.arg2 = 0 on
  success or 1 on failure.
*/
public class UserDataManager {

    /**
     * Request codes travel in message.arg1. Besides these constants, the workers use the literal
     * codes 104 update base, 105 fetch identity, 106 update identity, 107 fetch cert, 108 update
     * cert, 109 sign out and 110 recommend.
     */
    final static int APP_LOGIN_USER = 100;
    final static int APP_REGISTER_USER = 101;
    final static int APP_REFRESH_USER_BASE = 103;

    /**
     * The server root comes from the nj58tax.server system property when it is set. Every URL
     * below is built from it when the class loads, so the property must be set before that.
     */
    final static String BASE_URL = System.getProperty("nj58tax.server", "http://203.0.113.10/api/");
    /**
     * These two are path suffixes only; the login and signup workers prepend BASE_URL themselves.
     */
    final static String SIGN_IN_URL = "signin";
    final static String SIGN_UP_URL = "signup";
    final static String GET_BASE_INFO_URL = BASE_URL + "get/user/base";
    final static String UPDATE_BASE_INFO_URL = BASE_URL + "update/user/base";
    final static String GET_IDENTITY_INFO_URL = BASE_URL + "get/user/name";
    final static String UPDATE_IDENTITY_INFO_URL = BASE_URL + "update/user/name";
    final static String GET_CERT_INFO_URL = BASE_URL + "get/user/role";
    final static String UPDATE_CERT_INFO_URL = BASE_URL + "update/user/role";
    final static String GET_RECOMMEND_ACCOUNTANTS_URL = BASE_URL + "get/accountant/by/city/";
    final static String SIGN_OUT_URL = BASE_URL + "signout";

    Handler handler;
    /**
     * Shared by all user workers: start and update methods write it on the caller's thread, and
     * workers read and refill it on theirs.
     */
    StateHolder userInfo;
    /**
     * Refilled in place by GetRecommendInfoWorker and handed to the handler as the message object.
     */
    ArrayList recommendList;
    DatabaseHelper userCache;
    /**
     * Each worker field holds only the latest worker started; starting another does not stop the
     * earlier thread.
     */
    UserLoginWorker loginWorker;
    UserSignupWorker signupWorker;
    GetUserBaseInfoWorker getUserBaseWorker;
    UpdateUserBaseInfoWorker updateUserBaseWorker;
    GetUserIdentityInfoWorker getUserIdentityWorker;
    UpdateUserIdentityInfoWorker updateUserIdentityWorker;
    GetUserCertInfoWorker getUserCertWorker;
    UpdateUserCertInfoWorker updateUserCertWorker;
    GetRecommendInfoWorker recommendWorker;
    UserSignoutWorker signoutWorker;
    private Context context;

    public UserDataManager(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        userInfo = new StateHolder();
        recommendList = new ArrayList();
		userCache = new DatabaseHelper(this.context);
    }

    /**
     * The parameter shadows the field, so this.userCache is needed to reach the DatabaseHelper;
     * the return value is whatever replaceUser returns.
     */
    public int saveUser(StateHolder userCache) {
        return this.userCache.replaceUser(userCache);
    }

    public StateHolder loadUser(String mobile) {
        return this.userCache.loadUserByPhone(mobile);
    }

    /**
     * Credentials are stored in userInfo.account before the thread starts because UserLoginWorker
     * reads them from there.
     */
    public int startSignIn(String number, String pass) {
        this.userInfo.account.mobile = number;
        this.userInfo.account.password = pass;
        this.loginWorker = new UserLoginWorker(this);
        //execute the login task
        new Thread(this.loginWorker).start();
        return 0;
    }

    public int startSignUp(String number, String pass) {
        this.userInfo.account.mobile = number;
        this.userInfo.account.password = pass;
        this.signupWorker = new UserSignupWorker(this);
        //execute the signup task
        new Thread(this.signupWorker).start();
        return 0;
    }

    public int fetchUserBase() {
        this.getUserBaseWorker = new GetUserBaseInfoWorker(this);
        //execute the get user base task
        new Thread(this.getUserBaseWorker).start();
        return 0;
    }

    /**
     * Only nickname and mobile are copied; the worker sends the nickname.
     */
    public int updateUserBase(StateHolder newUserBase) {
        this.userInfo.userBase.nickname = newUserBase.userBase.nickname;
        this.userInfo.userBase.mobile = newUserBase.userBase.mobile;
        this.updateUserBaseWorker = new UpdateUserBaseInfoWorker(this);
        //execute the update user base task
        new Thread(this.updateUserBaseWorker).start();
        return 0;
    }

    public StateHolder loadUserIdentity(String mobile) {
        return userCache.loadIdentity(mobile);
    }

    public int fetchUserIdentity() {
        this.getUserIdentityWorker = new GetUserIdentityInfoWorker(this);
        //execute the get user identity task
        new Thread(this.getUserIdentityWorker).start();
        return 0;
    }

    /**
     * All seven identity fields are copied, though the worker posts only name, icid and photoHand.
     */
    public int updateUserIdentity(StateHolder newUserIdentity) {
        this.userInfo.identity.mobile = newUserIdentity.identity.mobile;
        this.userInfo.identity.icid = newUserIdentity.identity.icid;
        this.userInfo.identity.gender = newUserIdentity.identity.gender;
        this.userInfo.identity.name = newUserIdentity.identity.name;
        this.userInfo.identity.photoHand = newUserIdentity.identity.photoHand;
        this.userInfo.identity.frontPath = newUserIdentity.identity.frontPath;
        this.userInfo.identity.backPath = newUserIdentity.identity.backPath;
        this.updateUserIdentityWorker = new UpdateUserIdentityInfoWorker(this);
        //execute the update user identity task
        new Thread(this.updateUserIdentityWorker).start();
        return 0;
    }

    public int saveUserIdentity(StateHolder userIdentity) {
        return this.userCache.replaceIdentity(userIdentity);
    }

    public StateHolder loadUserCert(String mobile) {
        return this.userCache.loadCert(mobile);
    }

    public int fetchUserCert() {
        this.getUserCertWorker = new GetUserCertInfoWorker(this);
        //execute the get user cert task
        new Thread(this.getUserCertWorker).start();
        return 0;
    }

    /**
     * roleType must be copied because it decides which key set UpdateUserCertInfoWorker posts; a
     * value other than 1 or 2 leads to an empty request.
     */
    public int updateUserCert(StateHolder newUserCert) {
        this.userInfo.cert.mobile = newUserCert.cert.mobile;
        this.userInfo.cert.name = newUserCert.cert.name;
        this.userInfo.cert.gender = newUserCert.cert.gender;
        this.userInfo.cert.birthday = newUserCert.cert.birthday;
        this.userInfo.cert.domain = newUserCert.cert.domain;
        this.userInfo.cert.rank = newUserCert.cert.rank;
        this.userInfo.cert.approveDate = newUserCert.cert.approveDate;
        this.userInfo.cert.issueDate = newUserCert.cert.issueDate;
        this.userInfo.cert.sn = newUserCert.cert.sn;
        this.userInfo.cert.photo = newUserCert.cert.photo;
        this.userInfo.cert.area = newUserCert.cert.area;
        this.userInfo.cert.roleType = newUserCert.cert.roleType;
        this.updateUserCertWorker = new UpdateUserCertInfoWorker(this);
        //execute the update user cert task
        new Thread(this.updateUserCertWorker).start();
        return 0;
    }

    public int saveUserCert(StateHolder userCert) {
        return this.userCache.replaceCert(userCert);
    }

    public int fetchRecommendAccountants(String city) {
        this.recommendWorker = new GetRecommendInfoWorker(this, city);
        //execute the get recommend info task
        new Thread(this.recommendWorker).start();
        return 0;
    }

    /**
     * Reads the recommended users last saved by GetRecommendInfoWorker.
     */
    public ArrayList loadRecommendList(String city) {
        return this.userCache.loadRecommendUsers();
    }

    /**
     * Signout only calls the server and reports code 109; it clears neither userInfo nor the
     * cache.
     */
    public int startSignout() {
        this.signoutWorker = new UserSignoutWorker(this);
        //execute the signout task
        new Thread(this.signoutWorker).start();
        return 0;
    }

}
