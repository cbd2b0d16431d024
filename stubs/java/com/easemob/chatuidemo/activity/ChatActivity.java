/* Stand-in for the Easemob chat UI's chat screen (com.easemob.chatuidemo.activity.ChatActivity), written for this
 * project: the chat server is not rebuilt. It shows whom it chats with (the "userId" extra, by the contact's nick when
 * the contact list holds one) and the text messages sent in it, kept in memory for the process. */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends Activity {

    /** The chat screen that is open, or null. */
    public static ChatActivity activityInstance;

    private static final Map<String, List<String>> CONVERSATIONS = new HashMap<String, List<String>>();

    private String toChatUsername;
    private TextView messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        toChatUsername = getIntent().getStringExtra("userId");
        Map<String, User> contacts = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
        User user = contacts == null ? null : contacts.get(toChatUsername);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : toChatUsername);
        layout.addView(title);
        messages = new TextView(this);
        layout.addView(messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        layout.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    getConversation(toChatUsername).add(text);
                    input.setText("");
                    showMessages();
                }
            }
        });
        layout.addView(send);
        setContentView(layout);
        showMessages();
    }

    private void showMessages() {
        messages.setText(TextUtils.join("\n", getConversation(toChatUsername)));
    }

    /** The text messages sent to the user in this process, oldest first. */
    private static List<String> getConversation(String username) {
        List<String> conversation = CONVERSATIONS.get(username);
        if (conversation == null) {
            conversation = new ArrayList<String>();
            CONVERSATIONS.put(username, conversation);
        }
        return conversation;
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    protected void onDestroy() {
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }
}
