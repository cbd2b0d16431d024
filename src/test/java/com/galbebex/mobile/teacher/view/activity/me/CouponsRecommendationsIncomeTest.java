/*
 * Robolectric tests check the coupon list and detail, coupon paging, the recommendation list, the
 * pre-income and trade-detail lists, and the month and name filters of the income list, with a
 * LoggedIn rule supplying the server. open builds a screen with an intent retargeted to it and
 * waits until its list holds a given count. popup reads a view from the newest popup window, and
 * text reads a TextView of an activity. Several fields are joined with "|" into one string, so a
 * single assertion shows every mismatching field at once.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.tools.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponsRecommendationsIncomeTest {

    /**
     * The rule starts the logged-in server around each test; tests reach it as stand.server, for
     * example to count requests.
     */
    @Rule
    public final LoggedIn stand = new LoggedIn();

    /** Opens the screen with the intent and waits until its list holds count rows. */
    static <T extends Activity> T open(Intent intent, Class<T> screen, int listId, int count) throws Exception {
        // setClass changes the passed intent itself, so callers can hand in a bare Intent carrying
        // only extras.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        ListView list = activity.findViewById(listId);
        // The adapter is null until the first answer arrives, so the null check must come before
        // getCount.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return activity;
    }

    /** The text of the view with the given id in the popup that the screen shows last. */
    static String popup(int id) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCouponsAndOpensOne() throws Exception {
        CouponListActivity coupons = open(new Intent(), CouponListActivity.class, R.id.lvCoupon, 10);
        ListView list = coupons.findViewById(R.id.lvCoupon);
        assertEquals("赠饮券|30|满300元可用|已使用", String.join("|", shown(list, 2, R.id.tv_type), shown(list, 2, R.id.tv_price),
                shown(list, 2, R.id.tv_condition), shown(list, 2, R.id.tvState)));

        // Row 3 starts the detail screen with a plain start, not one for result.
        list.performItemClick(null, 3, 0);
        Activity coupon = Robolectric.buildActivity(CouponDetailActivity.class, shadowOf(coupons).getNextStartedActivity()).setup().get();
        // The detail loads on its own, so the test waits for the coupon number to be filled in.
        StandIn.idleUntil(() -> text(coupon, R.id.tv_coupon_id).length() > 0);
        assertEquals("40小时|类型：VIP教室使用券|券号：Q0004|使用规则：满400元可用,每次课限用一张", text(coupon, R.id.tv_price)
                + text(coupon, R.id.tv_sign_unit) + "|" + text(coupon, R.id.tv_detail_type) + "|" + text(coupon, R.id.tv_coupon_id)
                + "|" + text(coupon, R.id.tv_rule));
        // 已过期的券是灰的
        assertEquals(R.drawable.date_expired, shadowOf(((ImageView) coupon.findViewById(R.id.iv_datestaus)).getDrawable()).getCreatedFromResId());
        // An opaque grey text colour, checked together with the expired-date image.
        assertEquals(0xffB6B6B6, ((TextView) coupon.findViewById(R.id.tv_price)).getCurrentTextColor());
    }

    @Test
    public void pagesTheCouponsTenAtATime() throws Exception {
        CouponListActivity coupons = open(new Intent(), CouponListActivity.class, R.id.lvCoupon, 10);
        ListView list = coupons.findViewById(R.id.lvCoupon);
        RefreshLayout swipeLayout = coupons.findViewById(R.id.swipeLayout);
        // Row 9 is the last row of the first page of ten; idling lets the selection settle before
        // the scroll state is reported.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting SCROLL_STATE_IDLE directly stands in for the user stopping at the list's end,
        // which asks for the next page.
        swipeLayout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 12 rows means the second page held 2.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("满1200元可用", shown(list, 11, R.id.tv_condition));
        // 最后一页不再请求
        swipeLayout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getCount());
        // Only two coupon requests were made: the first page and the second, which had fewer than
        // ten rows.
        assertEquals(2, stand.server.served("coupon"));
    }

    @Test
    public void listsRecommendationsIncomeAndWithdrawals() throws Exception {
        MyRecommendActivity recommend = open(new Intent(), MyRecommendActivity.class, R.id.lvRecommend, 2);
        ListView people = recommend.findViewById(R.id.lvRecommend);
        // the code comes in its own answer, which may come after the list's
        StandIn.idleUntil(() -> text(recommend, R.id.recommend_code).length() > 0);
        assertEquals("WJG8001", ((TextView) recommend.findViewById(R.id.recommend_code)).getText().toString());
        assertEquals("李华家长", shown(people, 1, R.id.tvName));
        // Switching to the other tab reloads the same list with its single row.
        recommend.findViewById(R.id.rlTeac).performClick();
        StandIn.idleUntil(() -> people.getAdapter().getCount() == 1);
        assertEquals("赵老师", shown(people, 0, R.id.tvName));

        MyWalletPreIncomeListActivity preIncome = open(new Intent(), MyWalletPreIncomeListActivity.class, R.id.lvIncome, 2);
        ListView orders = preIncome.findViewById(R.id.lvIncome);
        // Amounts are split across two views; 720.50 is read as "720." plus "50", as the cash row
        // below shows with "800." and "50".
        assertEquals("720.50", shown(orders, 0, R.id.tvMoney) + shown(orders, 0, R.id.tvMoneyDecimal));
        assertEquals("学咖生源", shown(orders, 1, R.id.tvType));
        orders.performItemClick(null, 1, 0);
        assertEquals("未填写", popup(R.id.tvStudentName));
        assertEquals("4小时", popup(R.id.tvUnUseHours));

        // 钱包页带着两位小数的余额打开提现明细
        MyWalletTradeDetailActivity trade = open(new Intent().putExtra("canToCashBalance", "1234.50"),
                MyWalletTradeDetailActivity.class, R.id.lvTradeDetail, 3);
        ListView cashes = trade.findViewById(R.id.lvTradeDetail);
        assertEquals("1234.50", ((TextView) trade.findViewById(R.id.tvCurrentBalance)).getText().toString());
        assertEquals("提现成功|800.|50", shown(cashes, 1, R.id.tvType) + "|" + shown(cashes, 1, R.id.tvMoney) + "|" + shown(cashes, 1, R.id.tvMoneyDecimal));
        cashes.performItemClick(null, 2, 0);
        assertEquals("工商银行(1234)", popup(R.id.payMethod));
        assertEquals("银行卡号有误", popup(R.id.remark));
    }

    @Test
    public void filtersTheIncomeByTheChosenMonthAndTheSearchedStudent() throws Exception {
        // Built directly rather than with open, because the first month's list is expected to stay
        // empty.
        MyWalletIncomeListActivity income = Robolectric.buildActivity(MyWalletIncomeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletIncomeListActivity.class)).setup().get();
        // 先查本月：种子里没有本月的收入
        TextView hint = income.findViewById(R.id.tvHint);
        StandIn.idleUntil(() -> hint.getText().length() > 0);
        assertEquals(Constant.NO_INCOME, hint.getText().toString());
        // Even an empty month shows a total, "0." plus "00".
        assertEquals("0.00", text(income, R.id.tvTotalMoney) + text(income, R.id.tvTotalMoneyDecimal));

        income.findViewById(R.id.llDate).performClick();
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 0 of the picker holds the year and month pickers, and child 1 is the view that
        // confirms the choice.
        ViewGroup fields = (ViewGroup) picker.getChildAt(0);
        ((NumberPicker) fields.getChildAt(0)).setValue(2025);
        ((NumberPicker) fields.getChildAt(1)).setValue(3);
        picker.getChildAt(1).performClick();
        ListView list = income.findViewById(R.id.lvIncome);
        // Three rows fall in March 2025, adding up to the 390.50 checked next.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 3);
        // 2025-04-01 的一笔不在三月
        assertEquals("2025年3月|390.50", text(income, R.id.tvDate) + "|" + text(income, R.id.tvTotalMoney) + text(income, R.id.tvTotalMoneyDecimal));
        assertEquals("未填写|120.00", shown(list, 1, R.id.tvName) + "|" + shown(list, 1, R.id.tvMoney) + shown(list, 1, R.id.tvMoneyDecimal));

        EditText search = income.findViewById(R.id.etSearch);
        search.setText("李华");
        // Only an ACTION_UP of Enter is sent, and it is enough to start the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        // The total is recomputed for the filtered row only.
        assertEquals("30.00", text(income, R.id.tvTotalMoney) + text(income, R.id.tvTotalMoneyDecimal));
        list.performItemClick(null, 0, 0);
        assertEquals("推荐收入|30.00元|高一数学", popup(R.id.distributionType) + "|" + popup(R.id.money) + "|" + popup(R.id.subjectYear));
    }
}
