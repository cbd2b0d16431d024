/* Stand-in for the Easemob chat UI's contact (com.easemob.chatuidemo.domain.User), written for
 * this project: the chat server is not rebuilt; a contact is only held in memory. */
package com.easemob.chatuidemo.domain;

public class User {

    private String username;
    private String nick;
    private String header;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private int unreadMsgCount;

    public String getHeader() {
        return header;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
}
