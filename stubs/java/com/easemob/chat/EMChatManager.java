/* Stand-in for the Easemob chat SDK's EMChatManager (com.easemob.chat), written for this project: no chat server is
 * reached. It keeps the chat login (the user who logged in, until logout) and the current user's nickname, the
 * listeners that the app registers and the messages that it saves. */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** The logged-in chat user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** No server checks the password: the login holds for that user until logout. */
    public void login(String username, String password, EMCallBack callback) {
        // Calls back at once on the calling thread; the Easemob SDK logs in on its own thread and
        // calls back from there.
        currentUser = username;
        callback.onSuccess();
    }

    public void logout() {
        currentUser = null;
        currentUserNick = null;
    }

    /** The nickname that the chat shows for the current user. */
    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }

    public String getCurrentUserNick() {
        return currentUserNick;
    }

    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final List<EMEventListener> eventListeners = new ArrayList<EMEventListener>();
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.add(listener);
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /** Conversations live in memory here, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public void activityResumed() {
    }

    public void saveMessage(EMMessage message) {
        messages.add(message);
    }
}
