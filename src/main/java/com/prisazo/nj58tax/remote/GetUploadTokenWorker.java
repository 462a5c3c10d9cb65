/*
 * Requests an upload token on a worker thread and reports to the manager's handler with what 3 and
 * arg1 300. When the reply's success field is 0, the manager's tokens list holds the token at
 * index 0 and a file name at index 1. arg2 is 0 only when that list is non-empty.
 */
package com.prisazo.nj58tax.remote;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class GetUploadTokenWorker implements Runnable {

    final UploadManager manager;

    GetUploadTokenWorker(UploadManager owner) { manager = owner; }

    @Override
    public void run() {
        // Cleared first so that a failed or unsuccessful reply leaves the list empty, which is
        // what drives arg2 to 1 below.
        manager.tokens.clear();
        try {
            JSONObject result = JsonHttpClient.fetchJsonObject(
                    UserDataManager.BASE_URL + "get/qiniu/token"
            );

            if (result != null) {
                AppLog.logDebug(manager, "GetUploadTokenWorker => query result:" + result.toString());

                if (result.getInt("success") == 0) {
                    manager.tokens.add(0, result.getString("token"));
                    manager.tokens.add(1, result.getString("filename"));
                }

                manager.handler.obtainMessage(
                        3, 300, manager.tokens.isEmpty() ? 1 : 0, manager.tokens
                ).sendToTarget();
            } else {
                AppLog.logDebug(manager, "GetUploadTokenWorker => get token info error");

                manager.handler.obtainMessage(
                        3, 300, 1, null
                ).sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(manager, "GetUploadTokenWorker => json error:" + e.getMessage());
            manager.handler.obtainMessage(3, 300, 1, null).sendToTarget();
        }
    }


}
