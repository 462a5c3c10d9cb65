/*
 * Calls the sign-out URL on a thread started by UserDataManager.startSignout and reports to the
 * handler with what 1 and arg1 109. arg2 is 0 only when the reply's success is 0; a null reply,
 * another success value or a JSON error gives 1. The message never carries an object.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class UserSignoutWorker implements Runnable {

    final UserDataManager manager;

    UserSignoutWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        try {
            // The request is a plain fetch with no body; no local state or cache changes, whatever
            // the reply.
            JSONObject signoutResult = JsonHttpClient.fetchJsonObject(UserDataManager.SIGN_OUT_URL);

            if (signoutResult != null) {
                AppLog.logDebug(this.manager, "UserSignoutWorker => query result:" + signoutResult.toString());

                if (signoutResult.getInt("success") == 0) {
                    Message msg = this.manager.handler.obtainMessage(1, 109, 0, null);
                    msg.sendToTarget();
                } else {
                    Message msg = this.manager.handler.obtainMessage(1, 109, 1, null);
                    msg.sendToTarget();
                }
            } else {
                AppLog.logDebug(this.manager, "UserSignoutWorker => signout error");
                Message msg = this.manager.handler.obtainMessage(1, 109, 1, null);
                msg.sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(this.manager, "UserSignoutWorker => json error:" + e.getMessage());
            this.manager.handler.obtainMessage(1, 109, 1, null).sendToTarget();
        }
    }
}
