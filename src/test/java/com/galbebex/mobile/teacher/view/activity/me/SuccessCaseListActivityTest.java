/*
 * Tests adding, changing and deleting success cases on the list screen against the LoggedIn
 * server, whose successCases records start with two cases. Adding and changing go through
 * InputMultiTextActivity: edit builds it from the intent the list started for result, types and
 * saves, then hands the editor's result code and intent back to the list, which sends the change
 * to the server. Deleting goes through a confirm dialog, and each step waits on the adapter count
 * or a toast.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;

import org.junit.Rule;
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
public class SuccessCaseListActivityTest {

    @Rule
    public final LoggedIn stand = new LoggedIn();

    /** Types the text in the editor that the list opened, saves, and hands the result back to the list. */
    private static void edit(Activity list, String text) {
        // getNextStartedActivityForResult consumes the pending start, so edit has to follow
        // exactly one add or modify click.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(InputMultiTextActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.etContent)).setText(text);
        editor.findViewById(R.id.btnOther).performClick();
        // The editor's own result code is passed on unchanged, so a save the editor refuses is
        // handed back as it is.
        shadowOf(list).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void addsUpdatesAndRemovesCases() throws Exception {
        Activity activity = Robolectric.buildActivity(SuccessCaseListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuccessCaseListActivity.class)).setup().get();
        ListView cases = activity.findViewById(R.id.lvSuccessCase);
        StandIn.idleUntil(() -> cases.getAdapter().getCount() == 2);
        // The two starting cases show the approved and the rejected status.
        assertEquals("审核通过|审核未通过", shown(cases, 0, R.id.tvStatus) + "|" + shown(cases, 1, R.id.tvStatus));

        activity.findViewById(R.id.btnOther).performClick();
        edit(activity, "王同学高考数学140分");
        StandIn.idleUntil(() -> cases.getAdapter().getCount() == 3);
        // The new case is appended as the third row and starts out waiting for review.
        assertEquals("王同学高考数学140分|等待审核", shown(cases, 2, R.id.tvSuccessCase) + "|" + shown(cases, 2, R.id.tvStatus));

        // getView builds a fresh row for position 1, and clicking its modify button opens the
        // editor for that case.
        cases.getAdapter().getView(1, null, cases).findViewById(R.id.modifyBtn).performClick();
        edit(activity, "辅导张同学三个月，期末物理从52分到85分");
        StandIn.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A changed case goes back to waiting for review.
        assertEquals("等待审核", shown(cases, 1, R.id.tvStatus));

        cases.getAdapter().getView(0, null, cases).findViewById(R.id.delBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The first case is deleted only after the dialog's confirm, bringing the count back from
        // 3 to 2.
        StandIn.idleUntil(() -> cases.getAdapter().getCount() == 2);

        List<Map<String, String>> stored = stand.server.records("successCases");
        assertEquals(2, stored.size());
        assertEquals("辅导张同学三个月，期末物理从52分到85分", stored.get(0).get("content"));
        // Stored order after the delete: the changed case first, with status "0" shown as "等待审核",
        // then the added case.
        assertEquals("0", stored.get(0).get("status"));
        assertEquals("王同学高考数学140分", stored.get(1).get("content"));
    }

    @Test
    public void refusesAnEmptyCase() throws Exception {
        Activity activity = Robolectric.buildActivity(SuccessCaseListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuccessCaseListActivity.class)).setup().get();
        activity.findViewById(R.id.btnOther).performClick();
        // A text of one space is refused by the editor, so the list makes no request and the
        // server keeps its two cases.
        edit(activity, " ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stand.server.records("successCases").size());
    }
}
