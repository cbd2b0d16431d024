/* Stand-in for the Easemob chat SDK's EMGroup (com.easemob.chat), written for this project: a chat group by id. */
package com.easemob.chat;

public class EMGroup {

    private final String groupId;

    public EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
