/* Stand-in for the Easemob chat UI helper (com.easemob.chatuidemo.DemoHXSDKHelper), written for
 * this project: it holds the contact list in memory and the stack of open screens. */
package com.easemob.chatuidemo;

import android.app.Activity;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {

    private Map<String, User> contactList;

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    private final UserProfileManager userProfileManager = new UserProfileManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public Map<String, User> getContactList() {
        return contactList;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /** The app's screens that are open, the newest last. */
    public void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
