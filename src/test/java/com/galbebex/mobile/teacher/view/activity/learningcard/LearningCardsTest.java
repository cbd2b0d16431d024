/*
 * Robolectric tests for the learning cards: a student's list of cards, opening a card, viewing its
 * pictures and saving a card. setUp starts a StandInServer and signs in, then marks external
 * storage as mounted; tearDown stops that server, so each test has its own. Unread cards are those
 * whose records are saved in the local xUtils database, and opening one deletes the record. The
 * save test fills texts, picks a picture through the album sheet and checks through the server's
 * records what was sent.
 */
package com.galbebex.mobile.teacher.view.activity.learningcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LearningCardsTest {

    /**
     * Holds the PNG written for the album pick in the save test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in setUp and stopped in tearDown; tests read the requests it served and the records it
     * keeps.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn();
        // 设备的外部存储已挂载（学情卡只在这时显示图片）
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opened as CourseActivity and LearningCardListActivity open a card. */
    private static LearningCardActivity card(String courseId) throws Exception {
        // The card screen needs only the courseId extra.
        LearningCardActivity activity = Robolectric.buildActivity(LearningCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LearningCardActivity.class).putExtra("courseId", courseId))
                .setup().get();
        // The name view fills from the reply, so the card is returned once it has text.
        StandIn.idleUntil(() -> text(activity, R.id.tvName).length() > 0);
        return activity;
    }

    /** Clicks the header's submit and the confirm dialog's OK. */
    private static void submit(LearningCardActivity activity) {
        // Submitting asks for confirmation first, so the latest dialog's confirm button is clicked
        // to go ahead.
        activity.findViewById(R.id.btnOther).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void theListMarksTheCardsCachedAsUnread() throws Exception {
        // A record for course c4002, user u1001 and student s2001 is what marks that course's card
        // unread.
        DbUtils db = DbUtil.create(RuntimeEnvironment.getApplication());
        LearningCard pushed = new LearningCard();
        pushed.setCourseId("c4002");
        pushed.setUserId("u1001");
        pushed.setSid("s2001");
        db.saveOrUpdate(pushed);

        LearningCardListActivity activity = Robolectric.buildActivity(LearningCardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LearningCardListActivity.class).putExtra("sid", "s2001"))
                .setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The list holds two cards for student s2001.
        StandIn.idleUntil(() -> list.getCount() == 2);
        assertEquals("张小明", text(activity, R.id.tvName));
        assertEquals("初二", text(activity, R.id.tvGrade));
        // Row 0 is c4002, the card with a saved record, and shows the unread dot; row 1 has none
        // and hides it.
        View unread = list.getAdapter().getView(0, null, list);
        assertEquals("2016.05.27 09:00-11:00", ((TextView) unread.findViewById(R.id.tvCourseTime)).getText().toString());
        assertEquals(View.VISIBLE, unread.findViewById(R.id.circleView).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.circleView).getVisibility());

        // Opening the unread card deletes every local record for u1001, hides the dot in a freshly
        // built row and starts the card with its courseId.
        list.performItemClick(unread, 0, 0);
        assertTrue(db.findAll(Selector.from(LearningCard.class).where("userId", "=", "u1001")).isEmpty());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.circleView).getVisibility());
        assertEquals("c4002", shadowOf(activity).getNextStartedActivity().getStringExtra("courseId"));
        // The database handle is closed, as it is opened within the test.
        db.close();
    }

    @Test
    public void aSubmittedCardOpensReadOnlyAndPagesThroughItsPictures() throws Exception {
        // c4001 is already submitted: the plan field is disabled and the header button offers "编辑"
        // to edit.
        LearningCardActivity activity = card("c4001");
        assertEquals("初二物理", text(activity, R.id.tvGrade));
        assertEquals("2016.05.20 09:00-11:00", text(activity, R.id.tvTime));
        assertEquals("复习力学", text(activity, R.id.etPlan));
        assertFalse(activity.findViewById(R.id.etPlan).isEnabled());
        assertEquals("编辑", text(activity, R.id.btnOther));
        // The first feedback picture is gone, as this card has none.
        assertEquals(View.GONE, activity.findViewById(R.id.feedbackImg1).getVisibility());

        // Tapping the second plan picture starts the big-picture viewer for a result; that intent
        // is replayed into a new viewer.
        activity.findViewById(R.id.planImg2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        LearningCardBigImgActivity viewer = Robolectric.buildActivity(LearningCardBigImgActivity.class, intent).setup().get();
        // The title reads the current picture's position out of the total: picture 2 of 2.
        assertEquals("2/2", text(viewer, R.id.tvTitle));
        // In read-only mode the viewer's header button has no text.
        assertEquals("", text(viewer, R.id.btnOther));
        ((BigImageViewPager) viewer.findViewById(R.id.viewer)).setCurrentItem(0);
        // The title changes on the main looper, so it is idled before reading "1/2".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", text(viewer, R.id.tvTitle));

        // 编辑模式下可删除图片，删掉的图片随结果返回
        activity.findViewById(R.id.btnOther).performClick();
        // After switching to edit mode, the first plan picture opens a viewer whose header button
        // deletes the picture shown.
        activity.findViewById(R.id.planImg1).performClick();
        viewer = Robolectric.buildActivity(LearningCardBigImgActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        viewer.findViewById(R.id.btnOther).performClick();
        // One picture is left, so the title becomes 1/1.
        assertEquals("1/1", text(viewer, R.id.tvTitle));
        // Going back finishes with RESULT_OK, and the deleted pictures sit under "deleteList" in
        // the bundle extra "bundle".
        viewer.findViewById(R.id.btnBack).performClick();
        ShadowActivity result = shadowOf(viewer);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        ArrayList<?> deleted = (ArrayList<?>) result.getResultIntent().getBundleExtra("bundle").getSerializable("deleteList");
        assertEquals("801", ((LearningCard.Picture) deleted.get(0)).getId());
    }

    @Test
    public void savesTheCardsTextsAndPictures() throws Exception {
        // c4002 has not been submitted, so the header button reads "提交", to submit.
        LearningCardActivity activity = card("c4002");
        assertEquals("提交", text(activity, R.id.btnOther));
        // With every field empty, submitting shows a toast and sends no save request.
        submit(activity);
        assertEquals("您还没有填写任何内容，不能提交", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.served("studyCondition?save"));

        ((EditText) activity.findViewById(R.id.etPlan)).setText("认识串联电路");
        ((EditText) activity.findViewById(R.id.etHomework)).setText("练习册第5页");
        // 从相册选一张图片
        activity.findViewById(R.id.planImg1).performClick();
        // Runs pending main looper work before the picture-source sheet is read from the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The album button is found by its text anywhere in the sheet's content view.
        clickText(sheet, "相册");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The album choice asks for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 80 by 60 PNG gives the pick result a real image file to load.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries the file's URI as the picked data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        submit(activity);
        // Saving ends when the header returns to "编辑" and the server has counted two requests
        // under "studyCondition".
        StandIn.idleUntil(() -> "编辑".equals(text(activity, R.id.btnOther)) && server.served("studyCondition") == 2);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Record 1, the second of studyConditions, is the one this save wrote for c4002.
        Map<String, String> saved = server.records("studyConditions").get(1);
        assertEquals("c4002", saved.get("cid"));
        assertTrue(saved.get("condition").contains("认识串联电路"));
        assertTrue(saved.get("condition").contains("练习册第5页"));
        // The saved condition includes the uploaded picture's address, a crop_ jpg name of digits
        // and underscores under /upload/.
        assertTrue(saved.get("condition").matches(".*/upload/crop_[0-9_]+\\.jpg.*"));
        assertFalse(activity.findViewById(R.id.etPlan).isEnabled());
    }

    /**
     * Searches the tree depth first and clicks each Button whose text matches; the search goes on
     * after a match, so every matching button is clicked.
     */
    private static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                child.performClick();
            } else if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }
}
