package com.cloud.sdk.storage;

import com.cloud.sdk.http.Response;

/**
 * Works like CallbackRunnable but also holds its TaskDispatcher. run() never reads owner; it
 * forwards only key and result, with null JSON.
 */
class RelayRunnable implements Runnable {
    final TaskDispatcher owner;
    final ResultCallback callback;
    final String key;
    final Response result;

    RelayRunnable(TaskDispatcher dispatcher, ResultCallback c, String k, Response r) {
        this.owner = dispatcher;
        this.callback = c;
        this.key = k;
        this.result = r;
    }

    @Override
    public void run() {
        this.callback.onResult(this.key, this.result, null);
    }
}
