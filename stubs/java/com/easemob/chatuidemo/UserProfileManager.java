/* Stand-in for the Easemob chat UI's UserProfileManager (com.easemob.chatuidemo), written for this project: no chat
 * server holds profiles, so there is nothing to fetch for the current user. */
package com.easemob.chatuidemo;

public class UserProfileManager {

    public void asyncGetCurrentUserInfo() {
    }
}
