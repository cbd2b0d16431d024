/* Stand-in for the Easemob chat SDK's EMContactListener (com.easemob.chat), written for this project: no chat server
 * sends contact changes; the listener is only set. */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

    void onContactAdded(List<String> usernameList);

    void onContactDeleted(List<String> usernameList);

    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}
