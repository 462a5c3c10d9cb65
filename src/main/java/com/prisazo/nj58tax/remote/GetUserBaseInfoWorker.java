/*
 * Fetches the signed-in user's base info and stores it in both the shared StateHolder and the
 * local user cache. UserDataManager.fetchUserBase runs it on a new thread. When success is 0,
 * run() resets userInfo.userBase, fills mobile and nickname, saves the user, and posts
 * APP_REFRESH_USER_BASE with arg2 0 and userInfo. Every other outcome posts arg2 1 with no object.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class GetUserBaseInfoWorker implements Runnable {

    final UserDataManager manager;

    GetUserBaseInfoWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        try {
            JSONObject signinResult = JsonHttpClient.fetchJsonObject(UserDataManager.GET_BASE_INFO_URL);

            if (signinResult != null) {
                AppLog.logDebug(this.manager, "GetRemoteUserBaseInfoWorker => query result:" + signinResult.toString());

                // The server marks success with 0, not 1; any other value leaves userInfo
                // untouched.
                if (signinResult.getInt("success") == 0) {
                    // Cleared first because only mobile and nickname are refilled afterwards; the
                    // nickname comes from the username key.
                    this.manager.userInfo.userBase.clear();
                    this.manager.userInfo.userBase.mobile = signinResult.getString("mobile");
                    this.manager.userInfo.userBase.nickname = signinResult.getString("username");
                    this.manager.userCache.replaceUser(this.manager.userInfo);
                    Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_REFRESH_USER_BASE, 0, this.manager.userInfo);
                    msg.sendToTarget();
                } else {
                    Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_REFRESH_USER_BASE, 1, null);
                    msg.sendToTarget();
                }
            } else {
                AppLog.logDebug(this.manager, "UserBaseInfoWorker => get base info error");
                Message msg = this.manager.handler.obtainMessage(1, UserDataManager.APP_REFRESH_USER_BASE, 1, null);
                msg.sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(this.manager, "UserBaseInfoWorker => json error:" + e.getMessage());
            this.manager.handler.obtainMessage(1, UserDataManager.APP_REFRESH_USER_BASE, 1, null).sendToTarget();
        }
    }
}
