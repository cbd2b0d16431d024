/*
 * Tests the wallet, cash-out and bank-card screens against the LoggedIn server, whose statistics
 * start at balance 1500.00 and 500.00 being withdrawn, with three cash records. Whether a card is
 * bound depends on the kept teacher record: TEACHER_INFO has none, and WITH_CARD adds bank, branch
 * and card number. The flows move between screens by building each screen from the intent the
 * previous one started for result and handing its result back with receiveResult. Password prompts
 * are answered through confirmPassword.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static com.galbebex.mobile.teacher.view.activity.me.TeacherInfoActivityTest.TEACHER_INFO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** The teacher's record with a bound card. */
    static final String WITH_CARD = TEACHER_INFO.replace("}",
            ",\"bankName\":\"工商银行\",\"subbranchName\":\"和平支行\",\"bankCard\":\"6222020200001234\"}");

    @Rule
    public final LoggedIn stand = new LoggedIn();

    private static void keep(String teacherInfo) {
        // Overwrites the kept teacher record, so each test chooses card or no card before opening
        // a screen that reads it.
        new BaseUtil().setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "teacherInfo", teacherInfo);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The bank and the last digits that the card row shows. */
    private static String card(Activity activity) {
        ViewGroup row = activity.findViewById(R.id.llBankCard);
        // The title is the bank and the description is the card's last four digits, so a card
        // ending in 1234 shows "尾号1234".
        return ((TextView) row.findViewById(R.id.tvTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.tvDescription)).getText();
    }

    /** Types the password into the prompt that the screen shows and confirms it. */
    static void confirmPassword(String password) {
        // Idling shows the prompt that the screen posted, before its input field is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText(password);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llDialogButtons)).getChildAt(1).performClick();
    }

    private static MyWalletToCashActivity toCash(String balance, String minCash) {
        // Builds the cash-out screen straight from extras, without the wallet, so a test can set
        // figures such as a 50.00 balance under a 100.00 minimum.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletToCashActivity.class)
                .putExtra("canToCashBalance", balance).putExtra("minCash", minCash);
        return Robolectric.buildActivity(MyWalletToCashActivity.class, intent).setup().get();
    }

    private static void pay(MyWalletToCashActivity toCash, String amount) {
        ((EditText) toCash.findViewById(R.id.etTurnOutAmount)).setText(amount);
        toCash.findViewById(R.id.tvPay).performClick();
    }

    private static MyWalletActivity wallet() throws Exception {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().get();
        // The balance stays empty until the server's statistics arrive.
        StandIn.idleUntil(() -> text(wallet, R.id.tvCurrentBalance).length() > 0);
        return wallet;
    }

    @Test
    public void walletShowsTheFiguresAndCashesOutToTheBoundCard() throws Exception {
        keep(WITH_CARD);
        MyWalletActivity wallet = wallet();
        assertEquals("1500.00|500.00|5200.50|11", text(wallet, R.id.tvCurrentBalance) + "|" + text(wallet, R.id.tvWithdrawals)
                + "|" + text(wallet, R.id.tvTotalIncome) + "|" + text(wallet, R.id.tvCoupon));

        wallet.findViewById(R.id.rlToCash).performClick();
        Intent cash = shadowOf(wallet).getNextStartedActivityForResult().intent;
        MyWalletToCashActivity toCash = Robolectric.buildActivity(MyWalletToCashActivity.class, cash).setup().get();
        // With a card kept, the top button reads "修改", the card row shows the bank and last
        // digits, and the amount hint gives the 1500.00 that can be cashed out.
        assertEquals("修改|工商银行|尾号1234|可提现1500.00元", text(toCash, R.id.btnOther) + "|" + card(toCash) + "|" + ((EditText) toCash.findViewById(R.id.etTurnOutAmount)).getHint());
        pay(toCash, "1000");
        confirmPassword("123456");
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The server accepted the request, since the notice shows Constant.MSG_APPLY_TO_CASH.
        assertEquals(Constant.MSG_APPLY_TO_CASH, shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, after which the screen finishes with
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toCash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(toCash).getResultCode());

        // 余额减去提现的钱，提现中的加上它，提现明细里多一笔等待审核的
        assertEquals("1000.00|0|6222020200001234", stand.server.records("cashes").get(3).get("money") + "|"
                + stand.server.records("cashes").get(3).get("state") + "|" + stand.server.records("cashes").get(3).get("account"));
        // 钱包收到提现页的结果就重取数字，再把 RESULT_OK 交给"我的"
        shadowOf(wallet).receiveResult(cash, Activity.RESULT_OK, shadowOf(toCash).getResultIntent());
        // Waits for the second statistics request: balance 1500.00 − 1000 = 500.00;
        // served("statistics") == 2 confirms that these figures come from the refetch.
        StandIn.idleUntil(() -> text(wallet, R.id.tvCurrentBalance).equals("500.00") && stand.server.served("statistics") == 2);
        // Withdrawing grows from 500.00 by 1000 to 1500.00.
        assertEquals("1500.00", text(wallet, R.id.tvWithdrawals));
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());

        wallet.findViewById(R.id.rlTradeDetail).performClick();
        assertEquals(MyWalletIncomeListActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.rlWithdrawalsDetail).performClick();
        // The withdrawals detail gets the refetched balance as its canToCashBalance extra.
        assertEquals("500.00", shadowOf(wallet).getNextStartedActivity().getStringExtra("canToCashBalance"));
    }

    @Test
    public void cashOutRefusesWithoutACardBelowTheMinimumAndOverTheBalance() throws Exception {
        keep(TEACHER_INFO);
        MyWalletToCashActivity toCash = toCash("1500.00", "100.00");
        pay(toCash, "200");
        // Without a card, the pay click is refused locally before any prompt.
        assertEquals("绑定银行卡后，才能提现", ShadowToast.getTextOfLatestToast());

        // 从这一页去绑卡（绑卡页存下卡后返回 RESULT_OK）：这一页用上绑好的卡
        toCash.findViewById(R.id.btnOther).performClick();
        // WITH_CARD is kept before the result arrives, and the result intent is empty, so the
        // screen takes the card from the preferences.
        keep(WITH_CARD);
        shadowOf(toCash).receiveResult(shadowOf(toCash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("工商银行|尾号1234", card(toCash));
        // 空的金额补成 0.00，少于最低提现金额
        pay(toCash, "");
        // An empty amount is rewritten as "0.00", which is below the 100.00 minimum.
        assertEquals("0.00", ((EditText) toCash.findViewById(R.id.etTurnOutAmount)).getText().toString());
        assertEquals("每次提现金额不能少于100.00元", ShadowToast.getTextOfLatestToast());
        pay(toCash, "1500.01");
        // 1500.01 is over the 1500.00 balance; it is refused locally, so no password prompt was
        // ever shown.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // 钱包打开后余额已变：提现的人要输对密码，还得不超过存着的余额
        pay(toCash, "1500");
        confirmPassword("654321");
        // A wrong password is refused by the server with its own toast.
        StandIn.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        pay(toCash, "1500");
        confirmPassword("123456");
        // The right password empties the server balance: 1500.00 − 1500 = 0.00.
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        MyWalletToCashActivity stale = toCash("1500.00", "100.00");
        // A screen built with the old 1500.00 passes its local check for 100, so only the server
        // can refuse it.
        pay(stale, "100");
        confirmPassword("123456");
        // served("account?applycash") == 3 counts the wrong-password, the successful and the stale
        // request.
        StandIn.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()) && stand.server.served("account?applycash") == 3);
        assertEquals("0.00", stand.server.records("statistics").get(0).get("account"));
        // Only the successful 1500 request added a record: three at the start plus one.
        assertEquals(4, stand.server.records("cashes").size());

        // 余额不到最低提现金额：不能提现
        MyWalletToCashActivity tooLittle = toCash("50.00", "100.00");
        // With 50.00 under the 100.00 minimum, the pay button is disabled and the hint explains
        // why.
        assertFalse(tooLittle.findViewById(R.id.tvPay).isEnabled());
        assertEquals("余额小于100.00元，不可提现", ((EditText) tooLittle.findViewById(R.id.etTurnOutAmount)).getHint().toString());
    }

    @Test
    public void bindsTheCardWithTheBankChosenFromTheList() throws Exception {
        keep(TEACHER_INFO);
        MyWalletBankCardListActivity cards = Robolectric.buildActivity(MyWalletBankCardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletBankCardListActivity.class)).setup().get();
        TextView other = cards.findViewById(R.id.btnOther);
        // With no card kept, the list's button offers to add one.
        assertEquals("添加", other.getText().toString());
        other.performClick();
        Intent bindIntent = shadowOf(cards).getNextStartedActivityForResult().intent;
        MyWalletBindBankCardActivity bind = Robolectric.buildActivity(MyWalletBindBankCardActivity.class, bindIntent).setup().get();

        bind.findViewById(R.id.rlBank).performClick();
        Intent chooseIntent = shadowOf(bind).getNextStartedActivityForResult().intent;
        ChooseBankActivity choose = Robolectric.buildActivity(ChooseBankActivity.class, chooseIntent).setup().get();
        ListView banks = choose.findViewById(R.id.lvFilterItem);
        StandIn.idleUntil(() -> banks.getAdapter() != null);
        assertEquals(5, banks.getAdapter().getCount());
        // Position 2 is the third of the five banks, which comes back to the bind screen as
        // "农业银行".
        banks.performItemClick(null, 2, 0);
        shadowOf(bind).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("农业银行", text(bind, R.id.tvBank));

        bind.findViewById(R.id.btnOk).performClick();
        // Both the branch and the card number are still empty.
        assertEquals(Constant.FIELD_BLANK, ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.etDepositBank)).setText("沈河支行");
        ((EditText) bind.findViewById(R.id.etCardNumber)).setText("622848001234");
        bind.findViewById(R.id.btnOk).performClick();
        // 622848001234 has 12 digits; the number below has 16, within 16 to 19.
        assertEquals("银行卡号位数应在16-19位之间", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.etCardNumber)).setText("6228480012345678");
        bind.findViewById(R.id.btnOk).performClick();
        confirmPassword("123456");
        // The card is saved only after the password prompt is confirmed and the bind screen
        // finishes.
        StandIn.idleUntil(bind::isFinishing);

        assertEquals("农业银行|沈河支行|6228480012345678", stand.server.records("teacherInfos").get(0).get("bankName") + "|"
                + stand.server.records("teacherInfos").get(0).get("subbranchName") + "|" + stand.server.records("teacherInfos").get(0).get("bankCard"));
        String kept = new BaseUtil().getStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
        assertTrue(kept.contains("\"bankCard\":\"6228480012345678\""));
        // The kept record gets the new card but no password field.
        assertFalse(kept.contains("password"));

        shadowOf(cards).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("修改", other.getText().toString());
        // After the result, the button reads "修改" and the row shows the last four digits 5678.
        assertEquals("农业银行|尾号5678", card(cards));
        MyWalletBankCardListActivity reopened = Robolectric.buildActivity(MyWalletBankCardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletBankCardListActivity.class)).setup().get();
        // A freshly opened list reads the card from the kept record, so it shows the same row.
        assertEquals("农业银行|尾号5678", card(reopened));
    }
}
