package com.cloud.sdk.storage;

import com.cloud.sdk.http.Response;

/**
 * Works like CallbackRunnable but also holds its Uploader. run() never reads owner; it
 * forwards only key and result, with null JSON.
 */
class RelayRunnable implements Runnable {
    final Uploader owner;
    final ResultCallback callback;
    final String key;
    final Response result;

    RelayRunnable(Uploader uploader, ResultCallback c, String k, Response r) {
        this.owner = uploader;
        this.callback = c;
        this.key = k;
        this.result = r;
    }

    @Override
    public void run() {
        this.callback.onResult(this.key, this.result, null);
    }
}
