/* Stand-in for the Easemob chat UI's CommonUtils (com.easemob.chatuidemo.utils), written for this project: the
 * screen in front is the newest one that DemoHXSDKHelper's stack holds. */
package com.easemob.chatuidemo.utils;

import android.app.Activity;
import android.content.Context;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;

public class CommonUtils {

    /** The class name of the screen in front, or "" when none is open. */
    public static String getTopActivity(Context context) {
        // Reads the helper's stack, not the ActivityManager as the chat UI does.
        Activity top = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getTopActivity();
        return top == null ? "" : top.getClass().getName();
    }
}
