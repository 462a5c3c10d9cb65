/*
 * The entry point for uploads. upload checks the file, then the key, then the token, and reports
 * the first one that is missing as INVALID_ARGUMENT through RelayRunnable on the main thread.
 * Otherwise it hands the work to a new ChunkUploader that shares this Configuration. Each call is
 * independent, and no upload state is kept between calls.
 */
package com.cloud.sdk.storage;

import com.cloud.sdk.http.Response;
import com.cloud.sdk.util.MainThreadPoster;

import java.io.File;

/**
 * The uploader. upload() runs on the calling thread, which it blocks until the storage has
 * answered; the result always reaches the callback later, on the main thread. A missing file, key
 * or token is answered at once, without a request.
 */
public final class Uploader {
    private final Configuration config;

    public Uploader(Configuration config) {
        this.config = config;
    }

    public void upload(File file, String key, String token, ResultCallback callback,
            UploadOptions options) {
        String missing = null;
        // isFile also turns away directories and paths that do not exist.
        if (file == null || !file.isFile()) {
            missing = "no file: " + file;
        } else if (key == null || key.isEmpty()) {
            missing = "no key";
        } else if (token == null || token.isEmpty()) {
            missing = "no token";
        }
        if (missing != null) {
            Response resp = new Response(Response.INVALID_ARGUMENT, missing);
            MainThreadPoster.runOnMainThread(new RelayRunnable(this, callback, key, resp));
            return;
        }

        if (options == null) {
            // The null is replaced so that ChunkUploader can read options.progress and
            // options.cancellation without checking options itself for null.
            options = new UploadOptions(null, null, false, null, null);
        }
        new ChunkUploader(config, file, key, token, callback, options).start();
    }
}
