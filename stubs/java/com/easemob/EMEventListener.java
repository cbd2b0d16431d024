/* Stand-in for the Easemob chat SDK's EMEventListener (com.easemob), written for this project: no chat server sends
 * events, so a listener is only registered and unregistered. */
package com.easemob;

public interface EMEventListener {
}
