/*
 * Holds a key and a Response so that running it later calls ResultCallback.onResult with both,
 * always passing null as the JSON argument.
 */
package com.cloud.sdk.storage;

import com.cloud.sdk.http.Response;

final class CallbackRunnable implements Runnable {
    final ResultCallback callback;
    final String key;
    final Response result;

    CallbackRunnable(ResultCallback c, String k, Response r) {
        this.callback = c;
        this.key = k;
        this.result = r;
    }

    @Override
    public void run() {
        this.callback.onResult(this.key, this.result, null);
    }
}
