/*
 * Holds logging helpers under the tag NJ58Tax, plus app-wide static state. That state includes the
 * login cookie that JsonHttpClient sets after a POST and adds to every request.
 */
package com.prisazo.nj58tax.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.apache.http.cookie.Cookie;

public class AppLog {

    /*************************** help methods ******************************************************/
    public static void logDebug(Object o, String text) {
        Log.d("NJ58Tax", formatLogMessage(o, text));
    }

    public static void logError(Object o, String text) {
        Log.e("NJ58Tax", formatLogMessage(o, text));
    }

    public static void logInfo(Object o, String text) {
        Log.i("NJ58Tax", formatLogMessage(o, text));
    }

    /**
     * Produces the class name, the text and the object's hash code in upper-case hex; o must not
     * be null. Callers that pass JsonHttpClient.class.toString() therefore log as
     * java.lang.String.
     */
    private static String formatLogMessage(Object o, String text) {
        return String.format("%s: %s (%H)", o.getClass().getName(), text, o.hashCode());
    }

    /************************************ gallery path *********************************************/
    public static final String photoDir =Environment.getExternalStorageDirectory()+File.separator+"NJ58TaxGallery"+File.separator;
    public static boolean loggedIn = false;
    public static boolean identityChecked = false;
    public static boolean certChecked = false;

    public static int currentTab = 1;
    public static int userRole = 2 ;

public static String[] cityNames = new String[]{
    "南京","北京","上海","广州","深圳","重庆","合肥","太原",
    "西安","杭州","武汉"
    };
    /**
     * Taken from the array's first entry when the class loads.
     */
    public static String defaultCity = cityNames[0];

    /*
    * login cookie
    * */
    public static Cookie loginCookie;
    public static String loginToken;
}
