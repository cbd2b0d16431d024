/* Stand-in for the Easemob chat UI helper (com.easemob.chatuidemo.DemoHXSDKHelper), written for
 * this project: it holds the contact list in memory. */
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {

    private Map<String, User> contactList;

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    public Map<String, User> getContactList() {
        return contactList;
    }
}
