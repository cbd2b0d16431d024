/* Stand-in for the Easemob chat SDK's EMConnectionListener (com.easemob), written for this project: no chat server
 * is reached, so the connection never drops; the listener is only registered. */
package com.easemob;

public interface EMConnectionListener {

    /** The same account logged in on another device. */
    int CONFLICT = 1;

    void onConnected();

    void onDisconnected(int error);
}
