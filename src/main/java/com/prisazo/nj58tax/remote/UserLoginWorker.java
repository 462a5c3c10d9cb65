/*
 * Signs the user in on a thread started by UserDataManager.startSignIn, posting the mobile and
 * password it reads from userInfo.account to the sign-in URL. The reply goes to the handler as
 * what 1, APP_LOGIN_USER, with userInfo as the object on every outcome. When success is 0 it also
 * sets AppLog.loggedIn and caches the account through insertAccount.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class UserLoginWorker implements Runnable {

    final UserDataManager manager;

    UserLoginWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        if (this.manager.userInfo != null) {
            JSONObject input = new JSONObject();
            try {
                input.put("mobile", this.manager.userInfo.account.mobile);
                input.put("password", this.manager.userInfo.account.password);
                // SIGN_IN_URL is only a suffix, so BASE_URL is prepended here.
                JSONObject signinResult = JsonHttpClient.postJson(UserDataManager.BASE_URL + UserDataManager.SIGN_IN_URL, input);

                if (signinResult != null) {
                    AppLog.logDebug(this.manager, "mUserLoginWorker => login result:" + signinResult.toString());
                    if (signinResult.getInt("success") == 0) {
                        Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_LOGIN_USER, 0, this.manager.userInfo);
                        msg.sendToTarget();
                        AppLog.loggedIn = true;
                        // Only a successful login writes the account row; the true flag is passed
                        // to insertAccount as given.
                        this.manager.userCache.insertAccount(this.manager.userInfo, true);
                    } else {
                        Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_LOGIN_USER, 1, this.manager.userInfo);
                        msg.sendToTarget();
                        // A rejected or null reply sets loggedIn false, while a JSON error leaves
                        // it as it was.
                        AppLog.loggedIn = false;
                    }
                } else {
                    AppLog.logDebug(this.manager, "mUserLoginWorker => login error");
                    Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_LOGIN_USER, 1, this.manager.userInfo);
                    msg.sendToTarget();
                    AppLog.loggedIn = false;
                }
            } catch (JSONException e) {
                AppLog.logError(this.manager, "mUserLoginWorker => json error:" + e.getMessage());
                this.manager.handler.obtainMessage(1, UserDataManager.APP_LOGIN_USER, 1, this.manager.userInfo).sendToTarget();
            }
        }
    }
}
