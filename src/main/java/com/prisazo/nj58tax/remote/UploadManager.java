/*
 * Coordinates uploads by starting a new thread per step: startTokenFetch fills tokens, then
 * startUpload sends a file. Every worker reports to the one handler with what 3, using arg1 300
 * for the token, 301 for completion and 302 for progress.
 */
package com.prisazo.nj58tax.remote;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

public class UploadManager {

    /*
    * 1. get upload token
    * 2. start upload
    * 3. complete
    * */
    Handler handler;
    private Context context;
    com.cloud.sdk.storage.Uploader uploader;
    GetUploadTokenWorker tokenWorker;
    DoUploadWorker uploadWorker;
    /**
     * Shared with the token worker, which clears and refills it on its own thread and then posts
     * this same list object.
     */
    ArrayList tokens;


    public UploadManager(Handler h, Context c) {
        handler = h;
        context = c;

        tokens = new ArrayList();

        com.cloud.sdk.storage.Configuration config = new com.cloud.sdk.storage.Configuration.Builder()
                .chunkSize(9999)
                .host(System.getProperty("nj58tax.storage", "http://203.0.113.10/storage/"))
                .build();
        uploader = new com.cloud.sdk.storage.Uploader(config);

    }

    public int startTokenFetch() {

        tokenWorker = new GetUploadTokenWorker(this);
        new Thread(tokenWorker).start();

        return 0;

    }

    public int startUpload(File file, String token) {
        uploadWorker = new DoUploadWorker(this, file, token);
        new Thread(uploadWorker).start();

        return 0;
    }

}
