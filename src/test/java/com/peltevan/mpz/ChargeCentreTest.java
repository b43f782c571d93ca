/*
 * Robolectric tests of the charge-centre activity that MTSDK.pay starts. Each test signs a new
 * user in through MtCore, opens MTPUsercenterRootAty with the intent MTSDK.pay produced, and
 * checks the channel list, the price lines, the outcomes reported to onPay and the request URLs
 * logged under the MTSDK tag. Alipay outcomes are steered through PayTask.setResultStatus, and
 * @After puts that status and the wx settings back so the next test starts unpaid and without wx.
 */
package com.peltevan.mpz;

import static com.peltevan.mpz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The charge centre that MTSDK.pay opens, for a user signed in on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChargeCentreTest {
    /**
     * The message onPay carries for product gem60 and order o1, which chargeCentreFor always uses.
     */
    private static final String ITEM = "{\"productId\":\"gem60\",\"orderId\":\"o1\"}";
    private final List<String> results = new ArrayList<>();
    private StandInServer server;
    private Activity game;

    @Before
    public void signIn() throws Exception {
        server = server();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MTSDK.init(game, new MTSDKCallback() {
            @Override
            public void onLogin(int code, String msg) {
                results.add("login " + code);
            }

            @Override
            public void onPay(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
        // System.nanoTime makes each test sign in under a name no earlier test used.
        MtCore.instance().login("buyer" + System.nanoTime(), game, 0, null, null);
        await(() -> results.contains("login 0"));
        // Clearing here leaves results holding only what the test's payments report.
        results.clear();
    }

    @After
    public void reset() {
        PayTask.setResultStatus("6001");
        MtConfig.wxAppId = MtConfig.wxPayAppKey = MtConfig.wxPayPartnerId = "";
    }

    private Intent chargeCentreFor(String productId) throws Exception {
        MTSDK.pay(game, productId, "o1", "http://game/notify", "ext1");
        return nextStarted(game);
    }

    private MTPUsercenterRootAty open(String productId) throws Exception {
        MTPUsercenterRootAty root = Robolectric.buildActivity(MTPUsercenterRootAty.class, chargeCentreFor(productId)).setup().get();
        // Channel row 1 and a filled tv_coupon line show that the server's answers have been
        // drawn; without this wait, the clicks and reads below would see an empty screen.
        await(() -> root.findViewById(1) != null && !text(root, "tv_coupon").isEmpty());
        return root;
    }

    private static String text(Activity root, String id) {
        return ((TextView) root.findViewById(ResUtil.getId(id))).getText().toString();
    }

    private static boolean shown(Activity root, String id) {
        return root.findViewById(ResUtil.getId(id)).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsOpenChannelsWithTheProduct() throws Exception {
        MTPUsercenterRootAty root = open("gem60");
        ViewGroup list = root.findViewById(ResUtil.getId("ll_channel_list"));
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only views given a positive id count as channel rows; views left at View.NO_ID are
            // skipped.
            if (list.getChildAt(i).getId() > 0) {
                rows.add(list.getChildAt(i).getId());
            }
        }
        // With the wx settings empty, only channels 1 and 4 are listed.
        assertEquals(List.of(1, 4), rows);
        assertEquals("Gem60", text(root, "tv_product_name"));
        assertEquals("6.0元", text(root, "tv_user_charge_total"));
        assertEquals("0.0元", text(root, "tv_coupon"));
        assertEquals("6.0元", text(root, "tv_pay_money"));
        assertTrue(shown(root, "ll_charge_channel_area"));
        assertFalse(shown(root, "but_pay"));
    }

    @Test
    public void alipayAnswersReachOnPay() throws Exception {
        // Each pair maps an Alipay resultStatus to the onPay line: 6001 gives code -2, 8000 gives
        // -1 and 9000 gives 0, each with ITEM as message.
        String[][] answers = {{"6001", "-2 " + ITEM}, {"8000", "-1 " + ITEM}, {"9000", "0 " + ITEM}};
        for (String[] answer : answers) {
            PayTask.setResultStatus(answer[0]);
            MTPUsercenterRootAty root = open("gem60");
            root.findViewById(1).performClick();
            await(() -> results.size() == 1);
            assertEquals(answer[1], results.remove(0));
        }
        String send = "network::send " + MtConfig.mtServer + "charge/recharge?";
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MTSDK")) {
            // Keeps the last logged recharge request, which is the one from the 9000 round.
            url = item.msg.startsWith(send) ? item.msg : url;
        }
        // extend_p carries its own pairs URL-encoded, so '=' appears as %3D and '&' as %26 inside
        // the outer query.
        assertTrue(url, url.contains("&extend_p=function_name%3Dinternalchargenotify%26appid%3Dmpz_app%26"));
        assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}"));
    }

    @Test
    public void weChatAndUnionPayAreNotInstalled() throws Exception {
        // Filling all three wx settings puts channel 3 on the screen; its click only shows the
        // not-installed toast, and channel 4's click logs under the UPPay tag.
        MtConfig.wxAppId = "wx1";
        MtConfig.wxPayAppKey = "key";
        MtConfig.wxPayPartnerId = "partner";
        MTPUsercenterRootAty root = open("gem60");
        root.findViewById(3).performClick();
        await(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        root.findViewById(4).performClick();
        await(() -> !ShadowLog.getLogsForTag("UPPay").isEmpty());
    }

    @Test
    public void balancePaysWhenItCoversThePrice() throws Exception {
        // Credit 60 takes 6.0 off the price: gem300 at 30.0 leaves 24.0, which still needs a
        // channel, while gem60 at 6.0 leaves 0.0 and shows but_pay instead.
        server.credit(MtConfig.mtUserInfo.getLk(), 60);
        MTPUsercenterRootAty root = open("gem300");
        assertEquals("24.0元", text(root, "tv_pay_money"));
        assertTrue(shown(root, "ll_charge_channel_area"));

        root = open("gem60");
        assertEquals("0.0元", text(root, "tv_pay_money"));
        assertTrue(shown(root, "but_pay"));
        assertFalse(shown(root, "ll_charge_channel_area"));
        // Unticking cb_coupon brings the channels back; the second click ticks it again before
        // paying from the balance.
        root.findViewById(ResUtil.getId("cb_coupon")).performClick();
        assertTrue(shown(root, "ll_charge_channel_area"));
        root.findViewById(ResUtil.getId("cb_coupon")).performClick();
        root.findViewById(ResUtil.getId("but_pay")).performClick();
        await(() -> results.size() == 1);
        assertEquals("0 " + ITEM, results.get(0));
        assertEquals("支付成功", text(root, "tv_notify_msg"));

        // With an lk the server does not know, no balance is applied and the recharge request
        // carries the full amount=30.0.
        MtConfig.mtUserInfo.setLk("signed-out");
        MTPUsercenterRootAty again = Robolectric.buildActivity(MTPUsercenterRootAty.class, chargeCentreFor("gem300")).setup().get();
        await(() -> again.findViewById(1) != null);
        again.findViewById(1).performClick();
        assertTrue(ShadowLog.getLogsForTag("MTSDK").stream().anyMatch(item -> item.msg.contains("charge/recharge?amount=30.0&")));
    }

    @Test
    public void backCloseAndNoServer() throws Exception {
        PayTask.setResultStatus("9000");
        MTPUsercenterRootAty root = open("gem60");
        root.findViewById(1).performClick();
        await(() -> results.size() == 1);
        // goBack and the title back button are tried after a payment; only the title button's
        // click is asserted to finish the activity.
        root.goBack();
        shadowOf(root.getMainLooper()).idle();
        root.findViewById(ResUtil.getId("mtp_title_back")).performClick();
        assertTrue(root.isFinishing());
        root = open("gem60");
        root.findViewById(ResUtil.getId("mtp_title_close")).performClick();
        assertTrue(root.isFinishing());

        // The intent is built while the server is still reachable, because MTSDK.pay needs it to
        // start the charge centre; only then is mtServer pointed at localhost port 1 so the
        // centre's own request fails into the error dialog.
        Intent intent = chargeCentreFor("gem60");
        MtConfig.mtServer = "http://localhost:1/";
        Robolectric.buildActivity(MTPUsercenterRootAty.class, intent).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("网络连接失败, 请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void signSortsThePairsAndAddsTheKeyedMd5() throws Exception {
        JSONObject data = new JSONObject().put("b", 2).put("a", "x=y&z");
        // Keys come out sorted, a before b, values are joined unescaped, and the integer argument
        // changes the digest; getSignUrl prefixes the URL and '?'.
        assertEquals("a=x=y&z&b=2&sign=4a8d201ec0cc7c870a47c1fe11df1f23", SignMaker.getSign(data, 1));
        assertEquals("http://h/p?a=x=y&z&b=2&sign=afeff167d9958a40a33193f32f64a77e", SignMaker.getSignUrl(data, "http://h/p", 2));
    }
}
