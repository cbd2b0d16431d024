/* Stand-in for the Easemob chat UI's group list screen (com.easemob.chatuidemo.activity.GroupsActivity), written for
 * this project: no chat server holds groups, so the screen is empty; it keeps its open instance. */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;

public class GroupsActivity extends Activity {

    public static GroupsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
