/*
 * Posts the user's base info to the server on a thread started by UserDataManager.updateUserBase,
 * which first copies the new nickname and mobile into the shared userInfo. The nickname goes out
 * under the username key. The reply is reported to the handler as what 1, arg1 104. arg2 is 0 when
 * success is 0, and 1 for a non-zero success, a null reply or a JSON error. Nothing is written to
 * the local cache here.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateUserBaseInfoWorker implements Runnable {

    final UserDataManager manager;

    UpdateUserBaseInfoWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        // With a null userInfo no request is made and no message is sent, so the handler never
        // hears back.
        if (this.manager.userInfo != null) {
            JSONObject input = new JSONObject();
            try {
                input.put("username", this.manager.userInfo.userBase.nickname);
                input.put("payid", "123");
                input.put("name", "test");
                input.put("gender", "男");
                JSONObject updateResult = JsonHttpClient.postJson(UserDataManager.UPDATE_BASE_INFO_URL, input);
                if (updateResult != null) {
                    AppLog.logDebug(this.manager, "UpdateRemoteUserBaseInfoWorker => update result:" + updateResult.toString());
                    if (updateResult.getInt("success") == 0) {
                        Message msg = this.manager.handler.obtainMessage(1, 104, 0, null);
                        msg.sendToTarget();
                    } else {
                        Message msg = this.manager.handler.obtainMessage(1, 104, 1, null);
                        msg.sendToTarget();
                    }
                } else {
                    AppLog.logDebug(this.manager, "UpdateRemoteUserBaseInfoWorker => update error");
                    Message msg = this.manager.handler.obtainMessage(1, 104, 1, null);
                    msg.sendToTarget();
                }
            } catch (JSONException e) {
                AppLog.logError(this.manager, "UpdateRemoteUserBaseInfoWorker => json error:" + e.getMessage());
                this.manager.handler.obtainMessage(1, 104, 1, null).sendToTarget();
            }
        }
    }
}
