/*
 * Robolectric test of the message list and its detail screen, signed in by StandIn.signIn under
 * the StandIn.Server rule. The list starts empty; a pull fills it and also writes OrderMessage,
 * LearningCard and CalendarCourse records to the DbUtils database. One notice is then opened,
 * closed with RESULT_OK, and that result is handed back to the list. A second MessageListActivity
 * checks that the order holds after a reopen and another pull.
 */
package com.galbebex.mobile.teacher.view.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.model.business.CalendarCourse;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.view.activity.home.TeacherRankingByClassActivityTest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public StandIn.Server standIn = new StandIn.Server();

    @Before
    public void signIn() {
        StandIn.signIn();
    }

    private static MessageListActivity open() {
        return Robolectric.buildActivity(MessageListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row's title, content and read state, as the adapter binds them. */
    private static List<String> rows(Activity activity) {
        // getView is called with no convertView, so each row is inflated and bound afresh; every
        // row must carry the ic_msg_system icon, and title, content and read text are joined with
        // | so one list comparison checks order and content together.
        ListView list = activity.findViewById(R.id.lvMsg);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(R.drawable.ic_msg_system, shadowOf(((ImageView) row.findViewById(R.id.ivMsgType)).getDrawable()).getCreatedFromResId());
            rows.add(text(row, R.id.tvMsgTitle) + "|" + text(row, R.id.tvMsgContent) + "|" + text(row, R.id.tvIsRead));
        }
        return rows;
    }

    @Test
    public void aPullKeepsTheTeachersNoticesByTypeAndTheDetailMarksOneReadForGood() throws Exception {
        MessageListActivity activity = open();
        // An empty list before the pull shows that opening alone fills no rows.
        assertEquals(List.of(), rows(activity));
        TeacherRankingByClassActivityTest.pull(activity.findViewById(R.id.swipeLayout));
        assertEquals(List.of("系统通知|5月22日凌晨平台维护两小时|未读", "活动通知|学情卡可以上传图片了|未读", "系统通知|欢迎使用家教老师|未读"),
                rows(activity));
        // 订单提醒、约课提醒存入各自的表
        DbUtils db = DbUtil.create(activity);
        // Each count must be exactly 1, so a duplicate save fails this as surely as a missing one.
        assertEquals(1, db.count(Selector.from(OrderMessage.class).where("userId", "=", "u1001").and("sid", "=", "s2001")));
        assertEquals(1, db.count(Selector.from(LearningCard.class).where("courseId", "=", "c4003")));
        assertEquals(1, db.count(Selector.from(CalendarCourse.class).where("courseId", "=", "c4003").and("msgType", "=", "2")));
        db.close();

        ListView list = activity.findViewById(R.id.lvMsg);
        // Row 1 of the pulled list is notice m5003; the detail is then built from the very intent
        // the list started, so it reads the same id extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("m5003", opened.getStringExtra("id"));
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        View shown = detail.getWindow().getDecorView();
        assertEquals(List.of("活动通知", "学情卡可以上传图片了", "活动通知", "2016-05-18 10:00"), List.of(text(shown, R.id.tvMsgTitle),
                text(shown, R.id.tvMsgContent), text(shown, R.id.tvSender), text(shown, R.id.tvSendTime)));
        detail.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The two activities are built separately, so the detail's result does not reach the list
        // by itself; receiveResult delivers RESULT_OK, after which the read notice moves last.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        // 列表按已读状态重新读取（分页随之一致）：已读的排在未读之后
        List<String> kept = List.of("系统通知|5月22日凌晨平台维护两小时|未读", "系统通知|欢迎使用家教老师|未读", "活动通知|学情卡可以上传图片了|已读");
        assertEquals(kept, rows(activity));

        // 重开：同样的顺序；再拉取只取更新的公告，已读不被冲掉
        MessageListActivity again = open();
        // A fresh activity reading the same database shows the kept order before any pull.
        assertEquals(kept, rows(again));
        TeacherRankingByClassActivityTest.pull(again.findViewById(R.id.swipeLayout));
        // Two message?all requests are expected over the test, one per pull, and the rows must
        // stay as they were after the second.
        assertEquals(2, standIn.server.served("message?all"));
        assertEquals(kept, rows(again));
    }
}
