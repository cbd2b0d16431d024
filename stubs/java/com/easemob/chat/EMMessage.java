/* Stand-in for the Easemob chat SDK's EMMessage (com.easemob.chat), written for this project: a chat message kept in
 * memory (sender, receiver, id, kind and text bodies). */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMMessage {

    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private String msgId;
    private final List<TextMessageBody> bodies = new ArrayList<TextMessageBody>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void addBody(TextMessageBody body) {
        bodies.add(body);
    }
}
