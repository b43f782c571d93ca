/*
 * Robolectric tests of MainActivity's bridge methods: each test builds the activity with
 * StandInServer listening, calls YeSDKInit, YeSDKLogin, YeSDKPay, YeSDKLogout or YeSDKExit, and
 * checks the strings unityMessages collects, in order. Login goes out to the package
 * installGulugulu registers and comes back as an mpzgulu intent delivered through newIntent.
 */
package com.peltevan.mpz;

import static com.peltevan.mpz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

import com.alipay.sdk.app.PayTask;
import com.brataren.yeunitysdk.MainActivity;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Unity's calls on MainActivity, answered through YeSDK and the member SDK. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void unpaid() {
        PayTask.setResultStatus("6001");
    }

    @Test
    public void initReadsTheSettings() {
        activity.YeSDKInit();
        assertEquals(Collections.singletonList("init_success"), unityMessages());
        // Init copies the MT_SERVER meta-data setting into MtConfig.mtServer.
        assertEquals("http://localhost:18734/", MtConfig.mtServer);
    }

    @Test
    public void initFailsWithoutAppId() {
        // Removing MT_APP_ID from the package's meta-data makes init report init_fail instead.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("MT_APP_ID");
        activity.YeSDKInit();
        assertEquals(Collections.singletonList("init_fail"), unityMessages());
    }

    /** Opens gulugulu through YeSDKLogin and returns the request it was sent. */
    private JSONObject askGulugulu() throws Exception {
        installGulugulu();
        activity.YeSDKInit();
        activity.YeSDKLogin();
        // The user centre finishes as soon as it has started the external app, so only its next
        // started activity matters.
        MTPUsercenterRootAty root = Robolectric.buildActivity(MTPUsercenterRootAty.class, nextStarted(activity)).setup().get();
        assertTrue(root.isFinishing());
        Intent request = shadowOf(root).getNextStartedActivity();
        assertEquals("cn.peltevan.gacha", request.getPackage());
        assertEquals("gulugulu", request.getScheme());
        return decodeRequest(request);
    }

    private void reply(String requestId, String userId) throws Exception {
        controller.pause().newIntent(guluguluReply(requestId, userId)).resume();
    }

    @Test
    public void loginThroughGulugulu() throws Exception {
        JSONObject request = askGulugulu();
        assertEquals("auth", request.getString("action"));
        assertEquals("mpz_app", request.getString("appID"));
        // The request ID is 20 characters long and must come back unchanged for the reply to
        // count.
        assertEquals(20, request.getString("requestID").length());
        reply(request.getString("requestID"), "gulu42");
        await(() -> unityMessages().size() == 2);
        // Format: login_success+rid+7+lk+external user id+sub_mpz, with rid and lk read from
        // MtConfig after login.
        String expected = "login_success+" + MtConfig.mtUserInfo.getRid() + "+7+" + MtConfig.mtUserInfo.getLk() + "+gulu42+sub_mpz";
        assertEquals(expected, unityMessages().get(1));
        assertFalse(MtConfig.mtUserInfo.getRid().isEmpty());
        assertEquals(32, MtConfig.mtUserInfo.getLk().length());
    }

    @Test
    public void loginFailures() throws Exception {
        JSONObject request = askGulugulu();
        // A reply to an unknown request ID is dropped without any message.
        reply("another-request", "gulu42");
        assertEquals(Collections.singletonList("init_success"), unityMessages());
        reply(request.getString("requestID"), "");
        reply("", "");
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mpzgulu://a"))).resume();
        // The three replies with an empty user, an empty ID and an undecodable payload together
        // add only one login_fail.
        assertEquals(Arrays.asList("init_success", "login_fail"), unityMessages());

        // With the package uninstalled, login fails at once and nothing is started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("cn.peltevan.gacha");
        activity.YeSDKLogin();
        assertEquals("login_fail", unityMessages().get(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payOpensTheChargeCentreAndAnswers() throws Exception {
        activity.YeSDKInit();
        // Signing in through MtCore directly also reports to the bridge, hence the wait for a
        // second message.
        MtCore.instance().login("payer", activity, 0, null, null);
        await(() -> unityMessages().size() == 2);
        // Four '+'-separated fields: product, order, notify URL and an empty last one, which
        // arrives as para "".
        activity.YeSDKPay("gem60+o9+http://game/notify+");
        Intent chargeCentre = nextStarted(activity);
        assertEquals("", chargeCentre.getBundleExtra(MTPUsercenterRootAty.EXTRA_ARGS).getString("para"));
        MTPUsercenterRootAty root = Robolectric.buildActivity(MTPUsercenterRootAty.class, chargeCentre).setup().get();
        await(() -> root.findViewById(1) != null);
        PayTask.setResultStatus("9000");
        root.findViewById(1).performClick();
        await(() -> unityMessages().size() == 3);
        // Result 9000 yields pay_success followed by the product and order as JSON.
        assertEquals("pay_success+{\"productId\":\"gem60\",\"orderId\":\"o9\"}", unityMessages().get(2));
    }

    @Test
    public void payForAnUnknownProductFails() throws Exception {
        activity.YeSDKInit();
        PayInfo payInfo = new PayInfo();
        payInfo.setProductId("nothing");
        payInfo.setGameOrderId("o10");
        // The PayInfo overload takes the same path; an unknown product id ends in pay_fail with
        // the reason text.
        activity.YeSDKPay(payInfo);
        await(() -> unityMessages().size() == 2);
        assertEquals("pay_fail+no such product", unityMessages().get(1));
    }

    @Test
    public void logoutClearsTheUser() {
        activity.YeSDKInit();
        MtConfig.mtUserInfo.setRid("10001");
        YeSDK.getInstance().getUserInfo().setPlatformUid("10001");
        activity.YeSDKLogout();
        assertEquals("logout", unityMessages().get(1));
        // Logout empties MtConfig's rid and leaves YeSDK's platform uid null.
        assertEquals("", MtConfig.mtUserInfo.getRid());
        assertNull(YeSDK.getInstance().getUserInfo().getPlatformUid());
    }

    @Test
    public void exitFinishes() {
        activity.YeSDKExit();
        assertTrue(activity.isFinishing());
    }
}
