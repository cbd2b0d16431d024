/*
 * Tests listing, adding and removing a teacher's time exceptions against a server started by
 * LessonListActivityTest.startLoggedIn with a signed-in teacher. setUp waits until the list shows
 * the server's two exceptions and tearDown stops the server. The tests read the
 * "teacherTimeExceptions" records to see what was stored. Adding goes through
 * ExceptionAddActivity, opened from the intent the list screen started for a result; times are
 * entered through the picker dialogs or typed straight into the fields to exercise the checks.
 */
package com.galbebex.mobile.teacher.view.activity.exception;

import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.shown;
import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExceptionSetActivityTest {

    /**
     * This class uses no rule, so the server is started per test in setUp and stopped in tearDown.
     */
    private StandInServer server;
    private ExceptionSetActivity set;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = startLoggedIn();
        set = Robolectric.buildActivity(ExceptionSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExceptionSetActivity.class)).setup().get();
        list = set.findViewById(R.id.lv_exception_list);
        // The list loads asynchronously, so setUp waits until the adapter exists and holds both
        // stored rows.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openAdd() {
        set.findViewById(R.id.rl_add_exception).performClick();
        // peek leaves the for-result intent queued; addsAnExceptionPickedInTheDialogs later takes
        // it from the queue to send the result back.
        return Robolectric.buildActivity(ExceptionAddActivity.class,
                shadowOf(set).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Picks a time in the dialog that the button opens. */
    private static void pick(Activity add, int button, int year, int month, int day, int hour) {
        add.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(0);
        // The positive button writes the chosen time into the field, and idle runs the posted work
        // before the next step.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsAnExceptionPickedInTheDialogs() throws Exception {
        assertEquals("开始时间：2025-10-01", shown(list, 0, R.id.tv_starttime));
        Activity add = openAdd();
        pick(add, R.id.btn_start, 2026, 5, 5, 9);
        pick(add, R.id.btn_end, 2026, 5, 5, 11);
        // The picked values are shown as "yyyy-MM-dd HH:mm", e.g. 2026, 5, 5 and hour 9 become
        // "2026-05-05 09:00".
        assertEquals("2026-05-05 09:00", ((EditText) add.findViewById(R.id.starttime)).getText().toString());
        add.findViewById(R.id.btnOther).performClick();
        StandIn.idleUntil(add::isFinishing);

        // Index 2 is the new record, after the two already stored. Unlike the multi-day case
        // below, a same-day exception is stored with type "1" and full times.
        Map<String, String> added = server.records("teacherTimeExceptions").get(2);
        assertEquals("1", added.get("exceptionType"));
        assertEquals("2026-05-05 11:00", added.get("endTime"));
        // Returning any result, even RESULT_CANCELED, is followed by a reload, after which the
        // list shows three rows.
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("终止时间：2026-05-05 11:00", shown(list, 2, R.id.tv_endtime));
    }

    @Test
    public void removesAnExceptionAfterTheConfirmDialog() throws Exception {
        // The delete control is the row's llSub view, and nothing is removed until the confirm
        // dialog's button is pressed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.llSub).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);

        assertEquals("开始时间：2025-11-11 09:00", shown(list, 0, R.id.tv_starttime));
        // The first stored record was removed, so e102 now sits at index 0.
        assertEquals("e102", server.records("teacherTimeExceptions").get(0).get("id"));
    }

    @Test
    public void checksTheTimesAndAsksBeforeCoveringBookedCourses() throws Exception {
        Activity add = openAdd();
        EditText start = add.findViewById(R.id.starttime);
        EditText end = add.findViewById(R.id.endtime);
        // Each row holds the start text, the end text and the expected toast. A span from 22:00 to
        // 08:00 the next day is refused like one starting at 06:00, and text that is not a date is
        // refused like empty fields.
        String[][] refused = {{"", "", "请设置时间"}, {"2026-05-05 11:00", "2026-05-05 09:00", "开始时间大于终止时间"},
                {"2026-05-05 06:00", "2026-05-05 09:00", "请设置在开放时间7：00--23：00内"},
                {"2026-05-05 22:00", "2026-05-06 08:00", "请设置在开放时间7：00--23：00内"}, {"9点", "11点", "请设置时间"}};
        // Every case is refused with a toast right after the click, so the toast is read without
        // waiting.
        for (String[] c : refused) {
            start.setText(c[0]);
            end.setText(c[1]);
            add.findViewById(R.id.btnOther).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // 跨天的例外按日期存，这几天里有一节课
        start.setText("2030-06-02 08:00");
        // The span covers days with a booked course, so the add screen asks before storing instead
        // of finishing.
        end.setText("2030-06-05 08:00");
        add.findViewById(R.id.btnOther).performClick();
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.galbebex.mobile.teacher.widget.ConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("该段时间有约课，是否继续添加例外时间？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        assertFalse(add.isFinishing());
        confirm.findViewById(R.id.confirm).performClick();
        // Once confirmed, the span is stored with type "0" and date-only start and end.
        StandIn.idleUntil(add::isFinishing);

        List<Map<String, String>> stored = server.records("teacherTimeExceptions");
        assertEquals("0", stored.get(2).get("exceptionType"));
        assertEquals("2030-06-02", stored.get(2).get("startTime"));
        assertEquals("2030-06-05", stored.get(2).get("endTime"));
    }
}
