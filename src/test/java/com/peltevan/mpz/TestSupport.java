package com.peltevan.mpz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.peltevan.stubs.StandInServer;
import com.peltevan.utils.Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Shared by the tests and the host run: the stand-in server, the main looper, Unity's messages, gulugulu's part. */
public class TestSupport {
    static final String UNITY = "SdkRoot(Clone).SdkCallBack: ";

    /** The stand-in server, on the port that the MT_SERVER setting names. */
    static StandInServer server() throws Exception {
        return StandInServer.start(URI.create(Utils.getMetaData().getString("MT_SERVER")).getPort());
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    /** The next activity that this one starts, once it has started it (MTSDK.pay waits for the server). */
    static Intent nextStarted(Activity from) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The messages that reached Unity's SdkRoot(Clone).SdkCallBack, in order. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(UNITY)) {
                messages.add(item.msg.substring(UNITY.length()));
            }
        }
        return messages;
    }

    static void installGulugulu() {
        PackageInfo gulugulu = new PackageInfo();
        gulugulu.packageName = "cn.peltevan.gacha";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gulugulu);
    }

    static JSONObject decodeRequest(Intent request) throws Exception {
        String uri = request.getDataString();
        return new JSONObject(new String(Base64.decode(uri.substring("gulugulu://".length()), Base64.DEFAULT)));
    }

    /** gulugulu's answer on the app's own scheme, for a request id and a user id. */
    static Intent guluguluReply(String requestId, String userId) throws Exception {
        String json = new JSONObject().put("requestID", requestId).put("data", userId).toString();
        return new Intent(Intent.ACTION_VIEW, Uri.parse("mpzgulu://" + Base64.encodeToString(json.getBytes(), Base64.DEFAULT)));
    }
}
