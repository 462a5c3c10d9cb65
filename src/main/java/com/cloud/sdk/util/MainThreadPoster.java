/*
 * Queues a Runnable on the Android main looper, building a new Handler on each call.
 */
package com.cloud.sdk.util;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {
    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
