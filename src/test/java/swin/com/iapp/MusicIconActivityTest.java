/*
 * Checks the coin screen opened from the wallet. The balance and the recharge options come from
 * the test backend, and choosing WeChat pay for an option fails without changing the balance.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.server.BackendServer;

/** The coin screen, opened from the wallet: balance and recharge list from the server; paying stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MusicIconActivityTest {

    @Test
    public void showsTheServersBalanceAndARechargeStaysUnpaid() throws Exception {
        BackendServer server = AppHost.boot();
        AppConfig.launchToken = "test";
        String token = TestAccount.signIn(server, "dev-coins", "13900000061");
        // Checks in through the API directly, so the balance the screen shows should equal that
        // day's reward.
        TestAccount.call("user/v1/sign", AppConfig.SIGN_AES_KEY, "dev-coins", token);
        // The expected reward comes from the weekday, which Calendar counts from Sunday as 1.
        // Monday gives ((2+5)%7+1)*5 = 5, and Sunday gives ((1+5)%7+1)*5 = 35.
        String coins = String.valueOf(((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) * 5);

        WithDrawActivity wallet = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
        AppHost.settle();
        wallet.findViewById(R.id.ll_yinbi).performClick();
        MusicIconActivity coinScreen = AppHost.next(wallet);
        AppHost.settle();

        assertEquals(coins, ((TextView) coinScreen.findViewById(R.id.tv_yinbi)).getText().toString());
        LinearLayout investList = coinScreen.findViewById(R.id.ll_invest);
        assertEquals(2, investList.getChildCount());
        assertEquals("60音币  ¥6", ((TextView) investList.getChildAt(0)).getText().toString());

        investList.getChildAt(0).performClick();
        // Tapping an option opens a popup, found through the application shadow, which holds the
        // pay choices.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wechatpay).performClick();
        AppHost.settle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(coins, ((TextView) coinScreen.findViewById(R.id.tv_yinbi)).getText().toString());
    }
}
