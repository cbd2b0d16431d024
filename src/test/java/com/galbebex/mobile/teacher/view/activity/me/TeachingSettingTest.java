/*
 * Robolectric tests for the tutor's teaching settings: the course-setting screen with its audition
 * switch, area count and links, the teaching-area list, and the weekly teaching-time grid with its
 * add dialog. The LoggedIn rule gives the session and a server whose stored records the tests read
 * to confirm each change reached it. Screens update asynchronously, so each step waits with
 * StandIn.idleUntil on a drawable, a text or a record count before asserting.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivity;
import com.galbebex.mobile.teacher.widget.AlertDialog;
import com.galbebex.mobile.teacher.widget.TeachingTimeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeachingSettingTest {

    @Rule
    public final LoggedIn stand = new LoggedIn();

    /** The drawable resource that the image view shows. */
    private static int image(View view) {
        // Identifies a toggle state by the resource id its drawable was created from, read through
        // Robolectric's drawable shadow.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static View areaSwitch(ListView areas, int position) {
        return areas.getAdapter().getView(position, null, areas).findViewById(R.id.ivAreaSwitch);
    }

    @Test
    public void turnsTheAuditionAndTheAreasAndOpensTheLessons() throws Exception {
        Activity setting = Robolectric.buildActivity(CourseSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseSettingActivity.class)).setup().get();
        TextView areaCount = setting.findViewById(R.id.tvAreaNum);
        View audition = setting.findViewById(R.id.ivSwitch);
        // Waits for both the area count and the audition toggle image before reading either.
        StandIn.idleUntil(() -> areaCount.length() > 0 && image(audition) == R.drawable.toggle_button_yes);
        assertEquals("2", areaCount.getText().toString());
        audition.performClick();
        StandIn.idleUntil(() -> image(audition) == R.drawable.toggle_button_no);
        // After switching the audition off, the first teacherInfos record holds "1".
        assertEquals("1", stand.server.records("teacherInfos").get(0).get("auditionStatus"));

        setting.findViewById(R.id.rlTeachArea).performClick();
        // The area screen is started for a result, so its intent comes from the for-result queue
        // and is built into its own activity.
        Intent intent = shadowOf(setting).getNextStartedActivityForResult().intent;
        Activity area = Robolectric.buildActivity(TeachingAreaActivity.class, intent).setup().get();
        ListView areas = area.findViewById(R.id.lvAreas);
        assertEquals("皇姑学点", ((TextView) areas.getAdapter().getView(2, null, areas).findViewById(R.id.tvAreaName)).getText().toString());
        View huanggu = areaSwitch(areas, 2);
        // Row 2 starts off; a click turns it on once the server change is shown.
        assertEquals(R.drawable.toggle_off, image(huanggu));
        huanggu.performClick();
        StandIn.idleUntil(() -> image(huanggu) == R.drawable.toggle_on);
        // 和平学点还有没上完的课，关不掉
        View heping = areaSwitch(areas, 0);
        heping.performClick();
        // Row 0 opens an AlertDialog instead and its toggle stays on; the school records total
        // three, matching the count the setting screen shows after the result.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(R.drawable.toggle_on, image(heping));
        assertEquals(3, stand.server.records("teacherSchools").size());

        // Hands back RESULT_CANCELED with no data; the setting screen still refreshes its count
        // from 2 to 3, so it reloads on this result code too.
        shadowOf(setting).receiveResult(intent, Activity.RESULT_CANCELED, null);
        StandIn.idleUntil(() -> "3".equals(areaCount.getText().toString()));
        setting.findViewById(R.id.rlLessonSet).performClick();
        assertEquals(LessonListActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addsATimeInTheDialogAndRemovesItAfterTheConfirm() throws Exception {
        TeachingTimeActivity activity = Robolectric.buildActivity(TeachingTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeachingTimeActivity.class)).setup().get();
        CheckBox wednesdayNight = activity.findViewById(R.id.cbWednesdayNight);
        StandIn.idleUntil(wednesdayNight::isChecked);
        assertTrue(((CheckBox) activity.findViewById(R.id.cbMondayMorning)).isChecked());

        CheckBox fridayAfternoon = activity.findViewById(R.id.cbFridayAfternoon);
        fridayAfternoon.performClick();
        // Runs pending main-looper work so the dialog fragment shown by the click is attached
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((TeachingTimeDialog) activity.getSupportFragmentManager().findFragmentByTag("teachingTimeDialog")).getDialog();
        // The dialog's title names the chosen period; the start and end times are then set and the
        // second child of llButtons is pressed to save.
        assertEquals("下午", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        set(dialog.findViewById(R.id.tpStart), 14, 0);
        set(dialog.findViewById(R.id.tpEnd), 16, 30);
        ((ViewGroup) dialog.findViewById(R.id.llButtons)).getChildAt(1).performClick();
        // Three times are stored at the start, so the new one lands at index 3.
        StandIn.idleUntil(() -> stand.server.records("teachTimes").size() == 4);
        Map<String, String> added = stand.server.records("teachTimes").get(3);
        // Friday afternoon from 14:00 to 16:30 is stored as week 5, period 1.
        assertEquals("5 1 14:00 16:30", String.join(" ", added.get("week"), added.get("period"), added.get("startTime"), added.get("endTime")));
        StandIn.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fridayAfternoon.isChecked());

        fridayAfternoon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Clicking a checked box asks for confirmation; confirming deletes the record, bringing
        // the count back to three, and unchecks the box.
        StandIn.idleUntil(() -> stand.server.records("teachTimes").size() == 3 && !fridayAfternoon.isChecked());
    }

    /**
     * setCurrentHour and setCurrentMinute are deprecated on newer Android APIs; the annotation
     * silences that warning.
     */
    @SuppressWarnings("deprecation")
    private static void set(TimePicker picker, int hour, int minute) {
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }
}
