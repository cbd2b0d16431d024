/* Stand-in for the Easemob chat SDK helper (com.easemob.applib.controller.HXSDKHelper), written for
 * this project: the chat server is not rebuilt; this only hands out the app's one helper and its notifier. */
package com.easemob.applib.controller;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chat.EMMessage;

public abstract class HXSDKHelper {

    private static HXSDKHelper instance;

    public static synchronized HXSDKHelper getInstance() {
        if (instance == null) {
            instance = new DemoHXSDKHelper();
        }
        return instance;
    }

    private final Notifier notifier = new Notifier();

    public Notifier getNotifier() {
        return notifier;
    }

    /** New-message alerts: no sound or vibration here, the alerts are only counted. */
    public static class Notifier {
        private int alerts;

        public void viberateAndPlayTone(EMMessage message) {
            alerts++;
        }
    }
}
