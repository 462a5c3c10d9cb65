/*
 * Registers a new account on a thread started by UserDataManager.startSignUp, posting the mobile
 * and password that call stored in userInfo.account. The reply is posted as what 1,
 * APP_REGISTER_USER, with userInfo as the object on every outcome and arg2 0 only when success is
 * 0. Unlike login, it touches neither AppLog.loggedIn nor the cache.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class UserSignupWorker implements Runnable {

    final UserDataManager manager;

    UserSignupWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        // A null userInfo makes the run end silently with no message.
        if (this.manager.userInfo != null) {
            JSONObject input = new JSONObject();
            try {
                input.put("mobile", this.manager.userInfo.account.mobile);
                input.put("password", this.manager.userInfo.account.password);
                // SIGN_UP_URL is a suffix, so the full address is BASE_URL followed by signup.
                JSONObject signinResult = JsonHttpClient.postJson(UserDataManager.BASE_URL + UserDataManager.SIGN_UP_URL, input);

                if (signinResult != null) {
                    AppLog.logDebug(this.manager, "mUserSignupWorker => signup result:" + signinResult.toString());
                    if (signinResult.getInt("success") == 0) {
                        Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_REGISTER_USER, 0, this.manager.userInfo);
                        msg.sendToTarget();
                    } else {
                        Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_REGISTER_USER, 1, this.manager.userInfo);
                        msg.sendToTarget();
                    }
                } else {
                    AppLog.logDebug(this.manager, "mUserSignupWorker => signup error");
                    Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_REGISTER_USER, 1, this.manager.userInfo);
                    msg.sendToTarget();
                }
            } catch (JSONException e) {
                AppLog.logError(this.manager, "mUserSignupWorker => json error:" + e.getMessage());
                this.manager.handler.obtainMessage(1, UserDataManager.APP_REGISTER_USER, 1, this.manager.userInfo).sendToTarget();
            }
        }
    }
}
