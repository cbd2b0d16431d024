/* Stand-in for the Easemob chat UI's InviteMessage (com.easemob.chatuidemo.domain), written for this project: a
 * friend or group invitation held in memory. */
package com.easemob.chatuidemo.domain;

public class InviteMessage {

    public enum InviteMesageStatus {
        BEINVITEED, BEAGREED, BEAPPLYED
    }

    private String from;
    private long time;
    private String reason;
    private String groupId;
    private String groupName;
    private InviteMesageStatus status;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }
}
