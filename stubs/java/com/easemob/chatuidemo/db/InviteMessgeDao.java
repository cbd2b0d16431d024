/* Stand-in for the Easemob chat UI's invitation store (com.easemob.chatuidemo.db.InviteMessgeDao), written for this
 * project: invitations are kept in memory for the process. */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteMessgeDao {

    private static final List<InviteMessage> MESSAGES = new ArrayList<InviteMessage>();

    public InviteMessgeDao(Context context) {
    }

    public void saveMessage(InviteMessage message) {
        MESSAGES.add(message);
    }

    public List<InviteMessage> getMessagesList() {
        return new ArrayList<InviteMessage>(MESSAGES);
    }

    /** Removes the invitations from that user. */
    public void deleteMessage(String from) {
        for (Iterator<InviteMessage> it = MESSAGES.iterator(); it.hasNext();) {
            if (from.equals(it.next().getFrom())) {
                it.remove();
            }
        }
    }
}
