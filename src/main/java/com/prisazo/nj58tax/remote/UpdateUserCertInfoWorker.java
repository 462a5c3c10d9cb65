/*
 * Uploads the user's role certification on a thread started by UserDataManager.updateUserCert,
 * which copies the new values into userInfo.cert first. roleType chooses between two key sets for
 * sn, area and photo. The reply is posted as what 1, arg1 108, with arg2 0 when success is 0 and
 * arg2 1 otherwise, always without an object.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateUserCertInfoWorker implements Runnable {

    final UserDataManager manager;

    UpdateUserCertInfoWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {
        // A null userInfo ends the run without any message.
        if (this.manager.userInfo != null) {
            JSONObject input = new JSONObject();
            try {
                // role type 2 is an accountant, 1 is a company
                if (this.manager.userInfo.cert.roleType == 2) {
                    input.put("role", "财务人员");
                    // Only sn, area and photo go out with the role; name, birthday and the other
                    // cert fields that updateUserCert copies are not sent.
                    input.put("accountant_id", this.manager.userInfo.cert.sn);
                    input.put("accountant_city", this.manager.userInfo.cert.area);
                    input.put("accountant_photo", this.manager.userInfo.cert.photo);
                } else if (this.manager.userInfo.cert.roleType == 1) {
                    input.put("role", "企业");
                    input.put("company_id", this.manager.userInfo.cert.sn);
                    input.put("company_city", this.manager.userInfo.cert.area);
                    input.put("company_photo", this.manager.userInfo.cert.photo);
                }
                // A roleType other than 1 or 2 leaves input empty, and the empty object is still
                // posted.
                AppLog.logDebug(this, "UpdateRemoteUserCertInfoWorker => photo is " + this.manager.userInfo.cert.photo);
                JSONObject updateResult = JsonHttpClient.postJson(UserDataManager.UPDATE_CERT_INFO_URL, input);
                if (updateResult != null) {
                    AppLog.logDebug(this.manager, "UpdateRemoteUserCertInfoWorker => update result:" + updateResult.toString());
                    if (updateResult.getInt("success") == 0) {
                        Message msg = this.manager.handler.obtainMessage(1, 108, 0, null);
                        msg.sendToTarget();
                    } else {
                        Message msg = this.manager.handler.obtainMessage(1, 108, 1, null);
                        msg.sendToTarget();
                    }
                } else {
                    AppLog.logDebug(this.manager, "UpdateRemoteUserCertInfoWorker => update error");
                    Message msg = this.manager.handler.obtainMessage(1, 108, 1, null);
                    msg.sendToTarget();
                }
            } catch (JSONException e) {
                AppLog.logError(this.manager, "UpdateRemoteUserCertInfoWorker => json error:" + e.getMessage());
                this.manager.handler.obtainMessage(1, 108, 1, null).sendToTarget();
            }
        }
    }
}
