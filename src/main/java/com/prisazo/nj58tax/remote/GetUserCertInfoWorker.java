/*
 * Fetches the user's role certification from the server, copies it into userInfo.cert, saves it to
 * the cache and sets AppLog.certChecked. It runs on a thread started by
 * UserDataManager.fetchUserCert. It reports with what 1 and arg1 107: arg2 0 plus userInfo on
 * success, arg2 1 with no object otherwise.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class GetUserCertInfoWorker implements Runnable {

    final UserDataManager manager;

    GetUserCertInfoWorker(UserDataManager userDataManager) {
        this.manager = userDataManager;
    }

    @Override
    public void run() {

        try {
            JSONObject certResult = JsonHttpClient.fetchJsonObject(UserDataManager.GET_CERT_INFO_URL);

            if (certResult != null) {
                AppLog.logDebug(this.manager, "GetRemoteUserCertInfoWorker => query result:" + certResult.toString());

                // success 0 means the server returned a record; any other value is reported as
                // failure without touching userInfo.
                if (certResult.getInt("success") == 0) {
                    this.manager.userInfo.cert.clear();
                    // The cert row is keyed by the mobile already in userInfo.userBase, which
                    // GetUserBaseInfoWorker or updateUserBase fill, so it holds whatever those set
                    // earlier.
                    this.manager.userInfo.cert.mobile = this.manager.userInfo.userBase.mobile;
                    this.manager.userInfo.cert.checkState = certResult.getInt("role_check");
                    String roleString = certResult.getString("role");
                    // The role string picks which set of keys to read: this one gives roleType 2
                    // with the accountant_ keys, the next gives roleType 1 with the company_ keys.
                    if (roleString.equals("财务人员")) {
                        this.manager.userInfo.cert.roleType = 2;
                        this.manager.userInfo.cert.photo = certResult.getString("accountant_photo");
                        this.manager.userInfo.cert.area = certResult.getString("accountant_city");
                        this.manager.userInfo.cert.sn = certResult.getString("accountant_id");

                    } else if (roleString.equals("企业")) {
                        this.manager.userInfo.cert.roleType = 1;
                        this.manager.userInfo.cert.photo = certResult.getString("company_photo");
                        this.manager.userInfo.cert.area = certResult.getString("company_city");
                        this.manager.userInfo.cert.sn = certResult.getString("company_id");
                    }
                    // Any other role string leaves roleType, photo, area and sn as clear() left
                    // them, and the cert is still saved and reported with arg2 0.
                    AppLog.logDebug(this, "GetRemoteUserCertInfoWorker => cert photo: " + this.manager.userInfo.cert.photo);
                    this.manager.userCache.replaceCert(this.manager.userInfo);
                    // certChecked is true only when role_check is exactly 1; every other value
                    // sets it false.
                    if (this.manager.userInfo.cert.checkState == 1) {
                        AppLog.certChecked = true;
                    } else {
                        AppLog.certChecked = false;
                    }
                    Message msg = this.manager.handler.obtainMessage(1, 107, 0, this.manager.userInfo);
                    msg.sendToTarget();
                } else {
                    Message msg = this.manager.handler.obtainMessage(1, 107, 1, null);
                    msg.sendToTarget();
                }
            } else {
                AppLog.logDebug(this.manager, "GetRemoteUserCertInfoWorker => get cert info error");
                Message msg = this.manager.handler.obtainMessage(1, 107, 1, null);
                msg.sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(this.manager, "GetRemoteUserCertInfoWorker => json error:" + e.getMessage());
            // A JSONException can occur after clear() and some assignments, leaving userInfo.cert
            // partly filled while failure is reported.
            this.manager.handler.obtainMessage(1, 107, 1, null).sendToTarget();
        }
    }
}
