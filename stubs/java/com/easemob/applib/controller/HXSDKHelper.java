/* Stand-in for the Easemob chat SDK helper (com.easemob.applib.controller.HXSDKHelper), written for
 * this project: the chat server is not rebuilt; this only hands out the app's one helper. */
package com.easemob.applib.controller;

import com.easemob.chatuidemo.DemoHXSDKHelper;

public abstract class HXSDKHelper {

    private static HXSDKHelper instance;

    public static synchronized HXSDKHelper getInstance() {
        if (instance == null) {
            instance = new DemoHXSDKHelper();
        }
        return instance;
    }
}
