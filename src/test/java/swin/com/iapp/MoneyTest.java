/*
 * Drives the money screens reached from the 我的 tab against the test backend booted before each
 * test, tapping real views under Robolectric and checking toasts, dialogs and screen texts.
 * AppHost.settle follows every tap that talks to the server, so its answer has reached the screen
 * before the assertions read it.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;

/** Money jobs reached from 我的: VIP, withdrawal, check-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
    }

    /**
     * Reads a view's current text; the id must name a TextView or a subclass of it, or the cast
     * fails.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void vipShowsThePricesAPaymentStaysUnpaidAndACdkIsRefused() throws Exception {
        MainActivity main = Mine.open(server, "dev-vip", "13516000101");
        OpenVipActivity vip = Mine.click(main, R.id.tv_open_vip);
        assertEquals("¥18", text(vip, R.id.tv_price_one));
        assertEquals("¥98", text(vip, R.id.tv_price_two));

        ((CheckBox) vip.findViewById(R.id.cb_checkbox)).setChecked(true);
        // The second price tile is chosen before WeChat pay, and the expected 支付失败 toast shows
        // that the order is never paid in this setup.
        vip.findViewById(R.id.rl_price_two).performClick();
        vip.findViewById(R.id.ll_wechatpay).performClick();
        AppHost.settle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        ((EditText) vip.findViewById(R.id.et_input)).setText("ABCD-1234-EFGH");
        // A made-up card code goes to the server and comes back refused with 卡密无效.
        vip.findViewById(R.id.btn_activate).performClick();
        AppHost.settle();
        assertEquals("卡密无效", ShadowToast.getTextOfLatestToast());

        // Reopening the VIP screen from the main screen still shows 未开通会员, so neither the failed
        // payment nor the refused code granted membership.
        assertEquals("未开通会员", text(Mine.click(main, R.id.tv_open_vip), R.id.tv_vip_limit));
    }

    @Test
    public void aWithdrawalWithinTheBalanceIsRecordedAndDeductedALargerOneRefused() throws Exception {
        MainActivity main = Mine.open(server, "dev-withdraw", "13516000102");
        // The third credit argument is what the wallet total then shows: 15 here, displayed as
        // "15.0".
        server.credit("13516000102", 0, 15);
        WithDrawActivity wallet = Mine.click(main, R.id.tv_my_wallet);
        assertEquals("15.0", text(wallet, R.id.tv_total));
        ((EditText) wallet.findViewById(R.id.et_alipay)).setText("alipay@example.com");
        ((EditText) wallet.findViewById(R.id.et_realname)).setText("张三");

        // Twenty is more than the 15 in the wallet, so after the confirm dialog's positive button
        // the server refuses it and the balance stays.
        wallet.findViewById(R.id.tv_money_twenty).performClick();
        wallet.findViewById(R.id.btn_withdraw).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("余额不足或未达到提现金额", ShadowToast.getTextOfLatestToast());

        // Ten fits, and 15 minus 10 leaves the "5.0" checked below. The success text appears in a
        // dialog rather than a toast.
        wallet.findViewById(R.id.tv_money_ten).performClick();
        wallet.findViewById(R.id.btn_withdraw).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(AppHost.dialogTexts().contains("提现申请已提交"));
        assertEquals("5.0", text(wallet, R.id.tv_total));

        WithDrawRecordActivity records = Mine.click(wallet, R.id.title_bar_right_txt);
        // The single record is read as its laid-out texts, so it yields three texts and the third
        // is the amount.
        List<String> rows = AppHost.visibleTexts(records.findViewById(R.id.recyclerview));
        assertEquals(3, rows.size()); // order number, time, amount
        assertEquals("10.0", rows.get(2));
    }

    @Test
    public void aCheckInFromItsBannerWorksOnceADayAndAddsItsCoins() throws Exception {
        MainActivity main = Mine.start(server, "dev-checkin", "13516000103");
        PrizeActivity prize = Mine.banner(main, PrizeActivity.class);
        prize.findViewById(R.id.btn_signin).performClick();
        AppHost.settle();
        // The reward amount is not fixed here. Every non-digit is stripped from the toast, and the
        // next line checks that the whole toast is built around that number.
        String coins = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
        assertEquals("签到成功，获得" + coins + "音币", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", text(prize, R.id.btn_signin));
        // A second tap on the same day is refused, so the wallet's coin count must still equal the
        // one reward.
        prize.findViewById(R.id.btn_signin).performClick();
        AppHost.settle();
        assertEquals("今天已签到", ShadowToast.getTextOfLatestToast());
        assertEquals(coins, text(Mine.click(prize, R.id.title_bar_right_txt), R.id.tv_yinbi));
    }
}
