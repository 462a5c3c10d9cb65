/*
 * Uploads the user's identity on a thread started by UserDataManager.updateUserIdentity, which
 * first copies the new values into userInfo.identity. Only name, icid and photo_hand are sent;
 * gender and the front and back paths stay local. The reply goes to the handler as what 1, arg1
 * 106. arg2 is 0 when success is 0, and 1 for any other success value, a null reply or a JSON
 * error.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateUserIdentityInfoWorker implements Runnable {

    final UserDataManager manager;

    UpdateUserIdentityInfoWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        // Without a userInfo nothing is posted and no reply message is sent.
        if (this.manager.userInfo != null) {
            JSONObject input = new JSONObject();
            try {
                input.put("name", this.manager.userInfo.identity.name);
                input.put("icid", this.manager.userInfo.identity.icid);
                input.put("photo_hand", this.manager.userInfo.identity.photoHand);
                AppLog.logDebug(this, "photo URL is " + this.manager.userInfo.identity.photoHand);
                JSONObject updateResult = JsonHttpClient.postJson(UserDataManager.UPDATE_IDENTITY_INFO_URL, input);
                if (updateResult != null) {
                    AppLog.logDebug(this.manager, "UpdateRemoteUserIdentityInfoWorker => update result:" + updateResult.toString());
                    // Nothing is cached on success; UserDataManager.saveUserIdentity is the
                    // separate call that stores an identity.
                    if (updateResult.getInt("success") == 0) {
                        Message msg = this.manager.handler.obtainMessage(1, 106, 0, null);
                        msg.sendToTarget();
                    } else {
                        Message msg = this.manager.handler.obtainMessage(1, 106, 1, null);
                        msg.sendToTarget();
                    }
                } else {
                    AppLog.logDebug(this.manager, "UpdateRemoteUserIdentityInfoWorker => update error");
                    Message msg = this.manager.handler.obtainMessage(1, 106, 1, null);
                    msg.sendToTarget();
                }
            } catch (JSONException e) {
                AppLog.logError(this.manager, "UpdateRemoteUserIdentityInfoWorker => json error:" + e.getMessage());
                this.manager.handler.obtainMessage(1, 106, 1, null).sendToTarget();
            }
        }
    }
}
