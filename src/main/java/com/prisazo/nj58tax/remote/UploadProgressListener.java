package com.prisazo.nj58tax.remote;

import com.prisazo.nj58tax.util.AppLog;

class UploadProgressListener implements com.b.a.c.p {

    final DoUploadWorker worker;

    UploadProgressListener(DoUploadWorker owner) { worker = owner; }

    @Override
    public void a(String s, double p) {
        AppLog.logDebug(this, "DoUploadWorker => " + s + ":" + (int)(p * 100.0));

        worker.manager.handler.obtainMessage(
                3, 302, (int)(100.0 * p), null
        ).sendToTarget();
    }

}
