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

    final static int APP_LOGIN_USER = 100;
    final static int APP_REGISTER_USER = 101;
    final static int APP_REFRESH_USER_BASE = 103;

    final static String BASE_URL = System.getProperty("nj58tax.server", "http://203.0.113.10/api/");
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
    StateHolder userInfo;
    ArrayList recommendList;
    DatabaseHelper userCache;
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

    public int saveUser(StateHolder userCache) {
        return this.userCache.replaceUser(userCache);
    }

    public StateHolder loadUser(String mobile) {
        return this.userCache.loadUserByPhone(mobile);
    }

    public int startSignIn(String number, String pass) {
        this.userInfo.infoState.mobile = number;
        this.userInfo.infoState.password = pass;
        this.loginWorker = new UserLoginWorker(this);
        //execute the login task
        new Thread(this.loginWorker).start();
        return 0;
    }

    public int startSignUp(String number, String pass) {
        this.userInfo.infoState.mobile = number;
        this.userInfo.infoState.password = pass;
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

    public int updateUserBase(StateHolder newUserBase) {
        this.userInfo.tokenState.nickname = newUserBase.tokenState.nickname;
        this.userInfo.tokenState.mobile = newUserBase.tokenState.mobile;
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

    public int updateUserIdentity(StateHolder newUserIdentity) {
        this.userInfo.formState.mobile = newUserIdentity.formState.mobile;
        this.userInfo.formState.icid = newUserIdentity.formState.icid;
        this.userInfo.formState.gender = newUserIdentity.formState.gender;
        this.userInfo.formState.name = newUserIdentity.formState.name;
        this.userInfo.formState.photoHand = newUserIdentity.formState.photoHand;
        this.userInfo.formState.frontPath = newUserIdentity.formState.frontPath;
        this.userInfo.formState.backPath = newUserIdentity.formState.backPath;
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

    public int updateUserCert(StateHolder newUserCert) {
        this.userInfo.certState.mobile = newUserCert.certState.mobile;
        this.userInfo.certState.extraB = newUserCert.certState.extraB;
        this.userInfo.certState.extraC = newUserCert.certState.extraC;
        this.userInfo.certState.extraD = newUserCert.certState.extraD;
        this.userInfo.certState.extraE = newUserCert.certState.extraE;
        this.userInfo.certState.extraF = newUserCert.certState.extraF;
        this.userInfo.certState.extraG = newUserCert.certState.extraG;
        this.userInfo.certState.extraH = newUserCert.certState.extraH;
        this.userInfo.certState.sn = newUserCert.certState.sn;
        this.userInfo.certState.photo = newUserCert.certState.photo;
        this.userInfo.certState.area = newUserCert.certState.area;
        this.userInfo.certState.roleType = newUserCert.certState.roleType;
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

    public ArrayList loadRecommendList(String city) {
        return this.userCache.loadRecommendUsers();
    }

    public int startSignout() {
        this.signoutWorker = new UserSignoutWorker(this);
        //execute the signout task
        new Thread(this.signoutWorker).start();
        return 0;
    }

}
