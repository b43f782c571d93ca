/*
 * Drives MainActivity through the bridge calls in order (init, login, pay, logout, exit), printing
 * each call and then the new messages it produced; each of the first four steps waits for one more
 * message than the step before.
 */
package com.peltevan.mpz;

import static com.peltevan.mpz.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import com.brataren.yeunitysdk.MainActivity;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches MainActivity under Robolectric as its host does, with the
 * stand-in server, plays Unity's part and the gulugulu app's part, and prints every message that
 * reaches Unity. Not a test: `mvn test` leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    /**
     * How many messages report has already printed, so each call prints only the new ones.
     */
    private int printed;

    private void unity(String call) {
        System.out.println("Unity -> " + call);
    }

    private void report(int expected) throws InterruptedException {
        // Waits for at least the expected count, then prints from printed onward, so a late extra
        // message still shows at the next report.
        await(() -> unityMessages().size() >= expected);
        List<String> messages = unityMessages();
        for (; printed < messages.size(); printed++) {
            System.out.println("    to Unity: " + messages.get(printed));
        }
    }

    @Test
    public void run() throws Exception {
        server();
        installGulugulu();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        unity("YeSDKInit");
        activity.YeSDKInit();
        report(1);

        unity("YeSDKLogin (gulugulu answers with user gulu_user_1)");
        activity.YeSDKLogin();
        // Login opens the user-centre activity, which starts the package installGulugulu
        // registered; the request ID read from that start is echoed back to MainActivity through a
        // new intent, as the external app would.
        MTPUsercenterRootAty login = Robolectric.buildActivity(MTPUsercenterRootAty.class, nextStarted(activity)).setup().get();
        String requestId = decodeRequest(shadowOf(login).getNextStartedActivity()).getString("requestID");
        controller.pause().newIntent(guluguluReply(requestId, "gulu_user_1")).resume();
        report(2);

        unity("YeSDKPay(gem60+order1+http://localhost/notify+level3), Alipay chosen on the charge centre");
        activity.YeSDKPay("gem60+order1+http://localhost/notify+level3");
        MTPUsercenterRootAty chargeCentre = Robolectric.buildActivity(MTPUsercenterRootAty.class, nextStarted(activity)).setup().get();
        // Channel row 1 exists only after the server's product data is drawn, so it is awaited
        // before the click that pays through Alipay.
        await(() -> chargeCentre.findViewById(1) != null);
        chargeCentre.findViewById(1).performClick();
        report(3);

        unity("YeSDKLogout");
        activity.YeSDKLogout();
        report(4);

        unity("YeSDKExit");
        activity.YeSDKExit();
        System.out.println("    MainActivity finishing: " + activity.isFinishing());
    }
}
