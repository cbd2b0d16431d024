/* Stand-in for the Easemob chat UI's contact store (com.easemob.chatuidemo.db.UserDao), written for
 * this project: contacts are kept in memory for the process, by user name. */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDao {

    private static final Map<String, User> CONTACTS = new ConcurrentHashMap<String, User>();

    public UserDao(Context context) {
    }

    public void saveContactList(List<User> contactList) {
        for (User user : contactList) {
            CONTACTS.put(user.getUsername(), user);
        }
    }

    public void saveContact(User user) {
        CONTACTS.put(user.getUsername(), user);
    }

    public void deleteContact(String username) {
        CONTACTS.remove(username);
    }
}
