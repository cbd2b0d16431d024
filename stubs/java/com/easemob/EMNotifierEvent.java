/* Stand-in for the Easemob chat SDK's EMNotifierEvent (com.easemob), written for this project: the kinds of chat
 * event that a listener registers for. */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage, EventOfflineMessage, EventConversationListChanged
    }
}
