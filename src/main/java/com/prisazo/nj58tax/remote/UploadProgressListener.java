/*
 * Forwards upload progress as handler messages with what 3, arg1 302 and the percentage in arg2;
 * the fraction is scaled and truncated, so 0.456 becomes 45.
 */
package com.prisazo.nj58tax.remote;

import com.prisazo.nj58tax.util.AppLog;

class UploadProgressListener implements com.cloud.sdk.storage.ProgressCallback {

    final DoUploadWorker worker;

    UploadProgressListener(DoUploadWorker owner) { worker = owner; }

    @Override
    public void progress(String s, double p) {
        AppLog.logDebug(this, "DoUploadWorker => " + s + ":" + (int)(p * 100.0));

        worker.manager.handler.obtainMessage(
                3, 302, (int)(100.0 * p), null
        ).sendToTarget();
    }

}
