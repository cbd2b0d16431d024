/* Stand-in for the Easemob chat SDK's TextMessageBody (com.easemob.chat), written for this project: a message's text. */
package com.easemob.chat;

public class TextMessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
