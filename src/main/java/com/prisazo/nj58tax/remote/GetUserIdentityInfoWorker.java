/*
 * Fetches the user's real-name identity record, copies it into userInfo.identity, saves it to the
 * cache and sets AppLog.identityChecked. UserDataManager.fetchUserIdentity runs it on a new
 * thread. Replies use what 1 and arg1 105. They carry arg2 0 and userInfo on success, or arg2 1
 * and no object when the response is null, success is non-zero or a field is missing.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class GetUserIdentityInfoWorker implements Runnable {

    final UserDataManager manager;

    GetUserIdentityInfoWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        try {
            JSONObject identityResult = JsonHttpClient.fetchJsonObject(UserDataManager.GET_IDENTITY_INFO_URL);

            if (identityResult != null) {
                AppLog.logDebug(this.manager, "GetRemoteUserIdentityInfoWorker => query result:" + identityResult.toString());

                if (identityResult.getInt("success") == 0) {
                    // Cleared before refilling; only mobile, icid, name, nameCheck and photoHand
                    // are set afterwards.
                    this.manager.userInfo.identity.clear();
                    // The identity is keyed by the base mobile, not by a value from this response.
                    this.manager.userInfo.identity.mobile = this.manager.userInfo.userBase.mobile;
                    this.manager.userInfo.identity.icid = identityResult.getString("icid");
                    this.manager.userInfo.identity.name = identityResult.getString("name");
                    this.manager.userInfo.identity.nameCheck = identityResult.getInt("name_check");
                    this.manager.userInfo.identity.photoHand = identityResult.getString("photo_hand");
                    this.manager.userCache.replaceIdentity(this.manager.userInfo);
                    // identityChecked is true only for name_check 1; any other value sets it
                    // false.
                    if (this.manager.userInfo.identity.nameCheck == 1) {
                        AppLog.identityChecked = true;
                    } else {
                        AppLog.identityChecked = false;
                    }
                    Message msg = this.manager.handler.obtainMessage(1, 105, 0, this.manager.userInfo);
                    msg.sendToTarget();
                } else {
                    Message msg = this.manager.handler.obtainMessage(1, 105, 1, null);
                    msg.sendToTarget();
                }
            } else {
                AppLog.logDebug(this.manager, "GetRemoteUserIdentityInfoWorker => get identity info error");
                Message msg = this.manager.handler.obtainMessage(1, 105, 1, null);
                msg.sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(this.manager, "GetRemoteUserIdentityInfoWorker => json error:" + e.getMessage());
            this.manager.handler.obtainMessage(1, 105, 1, null).sendToTarget();
        }
    }
}
