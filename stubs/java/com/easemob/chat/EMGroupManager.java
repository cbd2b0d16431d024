/* Stand-in for the Easemob chat SDK's EMGroupManager (com.easemob.chat), written for this project: no chat server
 * is reached, so the teacher is in no group; it holds the group change listeners. */
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final List<EMGroup> groups = new ArrayList<EMGroup>();
    private final List<EMGroupChangeListener> listeners = new ArrayList<EMGroupChangeListener>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads nothing, unlike the Easemob SDK, which loads the stored groups.
     */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return groups;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }
}
