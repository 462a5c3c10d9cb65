/*
 * Runs one upload on a background thread through the manager's uploader, wiring completion and
 * progress callbacks that post to the manager's handler. The file name is passed beside key, which
 * startUpload fills with its token argument.
 */
package com.prisazo.nj58tax.remote;

import java.io.File;

class DoUploadWorker implements Runnable {

    final UploadManager manager;
    File file;
    String key;

    public DoUploadWorker(UploadManager owner, File f, String k) {
        manager = owner;

        file = f;
        key = k;
    }

    @Override
    public void run() {
        manager.uploader.upload(file, file.getName(), key,
                new UploadCompleteListener(this),
                new com.cloud.sdk.storage.UploadOptions(null, null, false, new UploadProgressListener(this), null));
    }

}
