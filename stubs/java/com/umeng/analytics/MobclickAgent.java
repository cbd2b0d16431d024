/* Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), written for this project:
 * no analytics server is reached; events and errors go to the log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEventBegin(Context context, String eventId) {
        Log.d(TAG, "begin " + eventId);
    }

    /**
     * This only logs, while Umeng would time the event from onEventBegin.
     */
    public static void onEventEnd(Context context, String eventId) {
        Log.d(TAG, "end " + eventId);
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    /** Called before the app ends its process: nothing is kept to be sent later here. */
    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }
}
