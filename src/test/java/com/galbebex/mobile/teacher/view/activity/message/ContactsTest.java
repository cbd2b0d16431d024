/*
 * Robolectric tests for the contact list, shown both by ContactListActivity and by
 * FragmentContactList inside a bare FragmentActivity, with StandIn.signIn run before each test
 * under the StandIn.Server rule. Each test waits for the rows through StudentsTest.openList and
 * checks a row click through opens, which reads the intent the click started. The failure test
 * stops the rule's server before opening and starts a new one before pressing retry, so the first
 * load fails and the retry succeeds.
 */
package com.galbebex.mobile.teacher.view.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.view.activity.home.StudentDetailActivity;
import com.galbebex.mobile.teacher.view.activity.home.StudentsTest;
import com.galbebex.mobile.teacher.view.fragment.main.FragmentContactList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Rule
    public StandIn.Server standIn = new StandIn.Server();

    @Before
    public void signIn() {
        StandIn.signIn();
    }

    /**
     * setup runs the activity through create, start and resume, so its views exist on return; the
     * list's load still has to be waited for by the caller.
     */
    private static ContactListActivity open() {
        return Robolectric.buildActivity(ContactListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)).setup().get();
    }

    /** Clicks the row and checks the student detail that it opens. */
    private static void opens(Activity activity, ListView list, int row, String sid, String uid) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // getNextStartedActivity takes the intent off the queue, so each call checks only the
        // activity started by its own click.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sid, detail.getStringExtra("sid"));
        assertEquals(uid, detail.getStringExtra("uid"));
    }

    @Test
    public void theContactListShowsTheStudentsByPinyinAndOpensTheOneSearched() throws Exception {
        ContactListActivity activity = open();
        ListView list = StudentsTest.openList(activity);
        StudentsTest.search(activity, "王", 1);
        // After the search, the single matching row 0 is expected to open the student with sid
        // s2003 and uid u2003.
        opens(activity, list, 0, "s2003", "u2003");
    }

    @Test
    public void theContactsTabShowsTheSameContactsWithoutABackButton() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentContactList()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = StudentsTest.openList(activity);
        // The fragment form shows the same list but its back button must be GONE; row 4 of the
        // unsearched list opens s2001.
        assertEquals(View.GONE, activity.findViewById(R.id.btnBack).getVisibility());
        opens(activity, list, 4, "s2001", "u2001");
    }

    @Test
    public void aFailedLoadShowsTheHintAndItsRetryLoadsTheList() throws Exception {
        standIn.server.stop();
        ContactListActivity activity = open();
        View nodata = activity.findViewById(R.id.nodataView);
        // idleUntil keeps idling until the no-data view shows, since the failed answer may need
        // more than one pass.
        StandIn.idleUntil(() -> nodata.getVisibility() == View.VISIBLE);
        assertEquals(Constant.NETWORK_ERROR, ((TextView) activity.findViewById(R.id.tvHint)).getText().toString());
        Button retry = activity.findViewById(R.id.btnSearch);
        assertEquals("再试一次", retry.getText().toString());

        // The new server is stored in the rule's field before the click, so the retry reaches a
        // running server; afterwards nodata must be INVISIBLE, not GONE.
        standIn.server = StandIn.start();
        retry.performClick();
        StudentsTest.openList(activity);
        assertEquals(View.INVISIBLE, nodata.getVisibility());
    }
}
