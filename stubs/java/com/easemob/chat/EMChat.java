/* Stand-in for the Easemob chat SDK's EMChat (com.easemob.chat), written for this project: no chat server is
 * reached; it answers whether the chat login that EMChatManager keeps holds. */
package com.easemob.chat;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
