/*
 * Robolectric tests send feedback text through FeedbackActivity to a server started by
 * StandIn.start, with and without a teacher id in the preferences. send builds a fresh activity,
 * types the text, clicks btnOk, keeps the newest dialog as loading and waits until any toast
 * appears, so the assertions run after the server's answer has been handled. The first test
 * expects a stored suggestion, a success toast and a finished screen, and the second expects the
 * server's login message and no record.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;



import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.view.activity.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private StandInServer server;
    /**
     * Set by send and checked after the answer to see that the loading dialog was dismissed.
     */
    private Dialog loading;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity send(String text) throws Exception {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class))
                .setup().get();
        ((EditText) activity.findViewById(R.id.etWords)).setText(text);
        activity.findViewById(R.id.btnOk).performClick();
        // Read right after the click, before the answer, so this is the dialog shown while
        // sending.
        loading = ShadowDialog.getLatestDialog();
        // Success and refusal both end in a toast, so waiting for any toast covers both tests.
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void sendsTheTypedTextForTheLoggedInTeacher() throws Exception {
        BaseUtil baseUtil = new BaseUtil();
        // Both ids are stored before send; the server records the tid with the suggestion.
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", "userid", "u1001");
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", "tid", "t1001");

        Activity activity = send("课表能按周看吗");

        List<Map<String, String>> suggestions = server.records("suggestions");
        assertEquals(1, suggestions.size());
        assertEquals("t1001", suggestions.get(0).get("tid"));
        assertEquals("课表能按周看吗", suggestions.get(0).get("content"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void withNoTeacherLoggedInShowsTheServersMessageAndStays() throws Exception {
        // No ids are stored in this test, so the server answers 请先登录 and keeps nothing.
        Activity activity = send("课表能按周看吗");

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.records("suggestions").isEmpty());
    }
}
