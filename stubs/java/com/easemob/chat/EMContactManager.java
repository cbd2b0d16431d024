/* Stand-in for the Easemob chat SDK's EMContactManager (com.easemob.chat), written for this project: no chat server
 * is reached; it holds the contact listener that the app sets. */
package com.easemob.chat;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();

    private EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public void setContactListener(EMContactListener contactListener) {
        this.contactListener = contactListener;
    }
}
