/*
 * Receives the storage SDK's completion callback for one DoUploadWorker and turns it into a
 * handler message with what 3 and arg1 301.
 */
package com.prisazo.nj58tax.remote;

import com.prisazo.nj58tax.util.AppLog;

import org.json.JSONObject;

class UploadCompleteListener implements com.cloud.sdk.storage.ResultCallback {

    final DoUploadWorker worker;

    UploadCompleteListener(DoUploadWorker owner) { worker = owner; }

    @Override
    public void onResult(String s, com.cloud.sdk.http.Response r, JSONObject obj) {
        AppLog.logDebug(worker.manager, "DoUploadWorker => key: " + s);
        AppLog.logDebug(worker.manager, "DoUploadWorker => rinfo: " + r.toString());
        if (obj != null) {
            AppLog.logDebug(worker.manager, "DoUploadWorker => response: " + obj.toString());
        }

        // Success needs the returned key to equal the file's name, which DoUploadWorker passed in
        // the upload call, and the response to report success. Then arg2 is 0 and the object is
        // that name; otherwise arg2 is 1 with no object.
        if (s.equals(worker.file.getName()) && r.isSuccess()) {
            AppLog.logDebug(worker.manager, "DoUploadWorker => upload success");

            worker.manager.handler.obtainMessage(
                    3, 301, 0, worker.file.getName()
            ).sendToTarget();
        } else {
            AppLog.logDebug(worker.manager, "DoUploadWorker => upload fail");

            worker.manager.handler.obtainMessage(
                    3, 301, 1, null
            ).sendToTarget();
        }
    }

}
