/*
 * Tests that send broadcasts to the app and check what HAReceiver does with them: which activity
 * or service intent it starts, which preferences it writes or clears, and which result broadcasts
 * go out. send delivers the broadcast and idles the main looper so the receiver has finished
 * before any assertion; the checks then read the shadow application's queues of started
 * activities, started services and sent broadcasts. Tests that need server replies call
 * StandIn.pointAt first and poll with StandIn.waitFor, because those replies do not arrive within
 * the idle.
 */
package com.fensatra.oemsearch;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fensatra.oemsearch.util.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HAReceiver 가 받는 OEM 과 시스템의 브로드캐스트. */
@RunWith(RobolectricTestRunner.class)
public class HAReceiverTest {
    /**
     * Prefix shared by the app's own intent action names.
     */
    private static final String P = "com.fensatra.oemsearch.";
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans all sent broadcasts and keeps overwriting the match, so it returns the last one with
     * that action, or null if none.
     */
    private Intent broadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * Fixed ctn, hash and appkey; status true asks for the terms screen and false for the
     * service-off screen.
     */
    private Intent statistic(boolean status) {
        return new Intent(P + "HA_STATISTIC_CLIENT").putExtra("status", status).putExtra("ctn", "+821055550018")
                .putExtra("hash", "hash18").putExtra("appkey", "key18");
    }

    private String pref(String key) {
        return PreferenceUtil.getStringSharedPreference(app, key);
    }

    // 켜기 -> 약관 화면 (다른 CTN 이면 저장값을 지우되 안내 가이드 표시와 서버 주소는 남김), 끄기 -> 서비스 해지 화면
    @Test
    public void statisticClientOpensTermsOrServiceOffScreen() {
        // Seeds a different number and earlier values so the test can see which keys are cleared
        // on a number change and which survive.
        PreferenceUtil.setStringSharedPreference(app, "CTN", "01099990000");
        PreferenceUtil.setStringSharedPreference(app, "Terms_status", "yes");
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "guide_naver_see", "true");
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "serveraddress", "http://server18.example");

        send(statistic(true));
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(HAReceiver.ACTION_HA_SHOWTERMS, terms.getAction());
        assertEquals(MainActivity.class.getName(), terms.getComponent().getClassName());
        // The stored number is the incoming one with the country prefix swapped for a leading 0:
        // "+821055550018" becomes "01055550018".
        assertEquals("01055550018", pref("CTN"));
        assertEquals("hash18", PreferenceUtil.getStringNoEncodingSharedPreference(app, "CTN_IMSI_HASH"));
        assertEquals("key18", PreferenceUtil.getStringNoEncodingSharedPreference(app, "appkey"));
        // Terms consent reads back empty because the number differs from the one stored before.
        assertEquals("", pref("Terms_status"));
        assertEquals("true", PreferenceUtil.getStringNoEncodingSharedPreference(app, "guide_naver_see"));
        assertEquals("http://server18.example", PreferenceUtil.getStringNoEncodingSharedPreference(app, "serveraddress"));

        send(statistic(false));
        assertEquals(HAReceiver.ACTION_HA_SHOWTERMSCANCEL, shadowOf(app).getNextStartedActivity().getAction());
    }

    // 네트워크가 없으면 화면 대신 HAService 가 뒤집은 상태를 결과 브로드캐스트로 알린다 (HA_STATISTIC_EVENT_SEND)
    @Test
    public void statisticClientOfflineBroadcastsReversedStatus() {
        // With no active network the receiver starts no screen and hands the request to HAService
        // instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(statistic(true));
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(P + "HA_STATISTIC_EVENT_SEND", service.getAction());
        // Robolectric only records startService, so the test builds and runs the service itself
        // with that intent.
        Robolectric.buildService(HAService.class, service).create().startCommand(0, 1);
        Intent result = broadcast(HAReceiver.ACTION_HA_STATISTIC_CLIENT_RESULT);
        // The intent carried true; the result broadcast carries false, the flipped status.
        assertFalse(result.getBooleanExtra("status", true));
    }

    /**
     * Scans under the list's lock, matching on poi_id; events without a poi_id field are skipped.
     */
    private JsonObject callEvent(String poiId) {
        synchronized (StandIn.SERVER.callEvents) {
            for (JsonObject e : StandIn.SERVER.callEvents) {
                if (e.has("poi_id") && poiId.equals(e.get("poi_id").getAsString())) {
                    return e;
                }
            }
        }
        return null;
    }

    // 약관에 동의한 뒤에만 통화 이벤트가 HAService 를 거쳐 서버에 간다
    @Test
    public void callEventReachesServerOnlyAfterAgreement() {
        // Sets the number first, since the event sent to the server takes its ctn from this
        // preference, not from the intent.
        StandIn.pointAt(app);
        PreferenceUtil.setStringSharedPreference(app, "CTN", "01055550019");
        Intent call = new Intent(P + "HA_CALL_EVENT").putExtra("Query", "치킨").putExtra("poi_id", "P19")
                .putExtra("sel_name", "가게19").putExtra("usageType", "CALL");
        send(call);
        // Without Terms_status set, the same call intent starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceUtil.setStringSharedPreference(app, "Terms_status", "yes");
        send(call);
        // Runs the started service so it sends the event, then polls until the record appears.
        Robolectric.buildService(HAService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(StandIn.waitFor(() -> callEvent("P19") != null));
        JsonObject event = callEvent("P19");
        assertEquals("CALL", event.get("usageType").getAsString());
        assertEquals("가게19", event.get("sel_name").getAsString());
        assertEquals("01055550019", event.get("ctn").getAsString());
    }

    // TERMS_AGR 는 필수/선택 약관 상태를, HA_REMOVE_TERM 은 필수 약관 상태를 지운다
    @Test
    public void termsAgreementAndRemovalSetTermsPreferences() {
        // A mandatory "true" is stored as "yes" and an optional "False" as "no".
        send(new Intent(P + "TERMS_AGR").putExtra("MtermAGR", "true").putExtra("OtermAGR", "False"));
        assertEquals("yes", pref("Terms_status"));
        assertEquals("no", pref("Selective_Terms"));

        send(new Intent(P + "HA_REMOVE_TERM"));
        // Only the mandatory status is checked after removal.
        assertEquals("", pref("Terms_status"));
    }

    // 서버 좌표 변환 결과를 HA_COORD_RESULT 로 돌려준다 (강남역 WGS84 -> UTM-K)
    @Test
    public void convertCoordBroadcastsServerResult() {
        StandIn.pointAt(app);
        send(new Intent(P + "HA_CONVERT_COORD").putExtra("xcoord", "127.027621").putExtra("ycoord", "37.497942")
                .putExtra("srccoord", "WGS84").putExtra("destcoord", "UTMK"));
        // The conversion reply comes back asynchronously, so the test polls for the result
        // broadcast.
        assertTrue(StandIn.waitFor(() -> broadcast(P + "HA_COORD_RESULT") != null));
        Intent result = broadcast(P + "HA_COORD_RESULT");
        // X and Y come back as strings and are compared within 5 units of the expected values.
        assertEquals(958245, Double.parseDouble(result.getStringExtra("X")), 5);
        assertEquals(1944403, Double.parseDouble(result.getStringExtra("Y")), 5);
    }

    // 약관 동의 상태에서 유심이 빠지면 앱 작업을 닫고, 로밍이면 QUITAPP 으로 닫는다
    @Test
    public void simAbsentAndRoamingCloseTheApp() {
        PreferenceUtil.setStringSharedPreference(app, "Terms_status", "yes");
        // One app task whose top activity is MainActivity, so the receiver has a task to find and
        // finish.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = new ComponentName(app, MainActivity.class);
        ShadowAppTask shadowTask = Shadow.extract(task);
        shadowTask.setTaskInfo(info);
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));

        // With terms agreed, a SIM state of ABSENT both finishes and removes the task and starts
        // HAService with the stop action.
        send(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        assertTrue(shadowTask.isFinishedAndRemoved());
        assertEquals(P + "HA_SERVICE_STOP", shadowOf(app).getNextStartedService().getAction());

        // Roaming is switched on and then a connectivity change is sent, which makes the receiver
        // start the QUITAPP activity.
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(P + "QUITAPP", shadowOf(app).getNextStartedActivity().getAction());
    }
}
