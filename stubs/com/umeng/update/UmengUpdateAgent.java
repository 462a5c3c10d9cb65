/*
 * Stand-in for Umeng's update service, which can't be had here. It is compiled with the app so
 * that the app's calls run, and it changes nothing: no update is ever looked for or offered.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }

    public static void forceUpdate(Context context) {
    }
}
