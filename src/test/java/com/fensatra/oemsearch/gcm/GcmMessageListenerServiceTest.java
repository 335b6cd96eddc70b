/*
 * Robolectric tests for the push message handler. Each test builds a RemoteMessage from string
 * pairs and passes it straight to onMessageReceived. It then reads posted notifications from the
 * shadow NotificationManager, along with the intent each one's content PendingIntent would launch.
 * PSTYLE selects text or image and search screen or popup, RSVD1 "fadeout" also tears down the
 * account against StandIn.SERVER, and gcm.notification keys take a separate path. Image posting
 * and teardown complete asynchronously, so those checks poll with StandIn.waitFor.
 */
package com.fensatra.oemsearch.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;

import com.fensatra.oemsearch.StandIn;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmMessageListenerServiceTest {
    /**
     * Action prefix shared by the app's intents and broadcasts.
     */
    private static final String P = "com.fensatra.oemsearch.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and created once per test instance without start or bind; tests drive it only through
     * onMessageReceived.
     */
    private final GcmMessageListenerService service =
            Robolectric.buildService(GcmMessageListenerService.class).create().get();

    /**
     * Arguments alternate key and value, each stored as a string extra in the Bundle the
     * RemoteMessage wraps; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void push(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(b));
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Newest notification is last in the list; this throws if nothing has been posted, so each
     * call follows a push that must post.
     */
    private Notification last() {
        List<Notification> all = posted();
        return all.get(all.size() - 1);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * The saved intent is the one wrapped by the content PendingIntent, i.e. what tapping the
     * notification would launch.
     */
    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    // 텍스트 알림 - T 는 ILNK 의 검색 화면을, TP 는 팝업 화면을 (제목은 ITITLE 로) 연다
    @Test
    public void textNotifications() {
        push("PSTYLE", "T", "ITITLE", "텍스트 제목", "ITXT", "텍스트 본문", "ILNK", "http://push.example/t",
                "BTN2LNK", "", "RSVD1", "");
        Notification text = last();
        assertEquals("텍스트 제목", title(text));
        assertEquals("텍스트 본문", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Style T opens the search screen with poi_id "pushhome" and forwards ILNK; a
        // gcm.notification message opens it with "home" instead.
        assertEquals(P + "HA_SEARCHVIEW", opens(text).getAction());
        assertEquals("pushhome", opens(text).getStringExtra("poi_id"));
        assertEquals("http://push.example/t", opens(text).getStringExtra("ILNK"));

        push("PSTYLE", "TP", "ITITLE", "팝업 알림", "ITXT", "팝업 본문", "PTITLE", "팝업 제목", "BTN2LNK", "", "RSVD1", "");
        Intent popup = opens(last());
        assertEquals(P + "HA_PUSHPOPUP", popup.getAction());
        // In the TP popup intent, ITITLE and PTITLE travel as separate extras, and ITITLE is also
        // the notification title.
        assertEquals("팝업 알림", popup.getStringExtra("ITITLE"));
        assertEquals("팝업 제목", popup.getStringExtra("PTITLE"));

        // RSVD1 이 없는 보통 푸시도 알림이 되고, PSTYLE 이 없으면 알림 없이 넘어간다
        push("PSTYLE", "T", "ITITLE", "예약값 없음", "ITXT", "본문");
        assertEquals("예약값 없음", title(last()));
        // Counting before and after shows that a message without PSTYLE posts nothing, even when
        // RSVD1 is present.
        int shown = posted().size();
        push("ITITLE", "모양 없음", "RSVD1", "");
        assertEquals(shown, posted().size());
    }

    // 이미지 알림 - PIMG 를 받아 큰 그림 알림으로 (I 는 검색 화면, IP 는 팝업 화면)
    @Test
    public void imageNotifications() throws Exception {
        // A real 8x8 PNG on disk lets PIMG be a file URI that loads without network.
        File image = File.createTempFile("push", ".png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String uri = "file://" + image.getAbsolutePath();

        push("PSTYLE", "I", "ITITLE", "이미지 제목", "ITXT", "이미지 본문", "PIMG", uri, "ILNK", "http://push.example/i",
                "BTN2LNK", "", "RSVD1", "");
        // Image notifications post only after PIMG is loaded, hence the polling; the count starts
        // at zero within each test.
        assertTrue(StandIn.waitFor(() -> posted().size() == 1));
        assertEquals("이미지 제목", title(last()));
        // A non-null EXTRA_PICTURE shows the big-picture style was applied with the decoded
        // bitmap.
        assertNotNull(last().extras.get(Notification.EXTRA_PICTURE));
        assertEquals("http://push.example/i", opens(last()).getStringExtra("ILNK"));

        push("PSTYLE", "IP", "ITITLE", "이미지 팝업", "PIMG", uri, "BTN2LNK", "", "RSVD1", "");
        assertTrue(StandIn.waitFor(() -> posted().size() == 2));
        assertNotNull(last().extras.get(Notification.EXTRA_PICTURE));
        assertEquals(P + "HA_PUSHPOPUP", opens(last()).getAction());
        assertEquals("이미지 팝업", opens(last()).getStringExtra("ITITLE"));
    }

    // fadeout - 알림 후 서버 동의 철회, 게이트웨이 해지, 저장값 삭제 (가이드 표시는 남김), 해지 결과 브로드캐스트
    @Test
    public void fadeoutCancelsAgreementDeregistersAndWipesData() {
        String ctn = "01055550025";
        StandIn.pointAt(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Seeds a consistent account: the server maps token25 to the CTN, the gateway holds the
        // push id under the CTN, and the stored token carries the "Bearer " prefix the bridge and
        // server use.
        StandIn.SERVER.tokens.put("token25", ctn);
        StandIn.SERVER.gatewayDevices.put(ctn, "device25");
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "token", "Bearer token25");
        PreferenceUtil.setStringSharedPreference(app, "CTN", ctn);
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "CTN_IMSI_HASH", "hash25");
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "gcmRegID", "device25");
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "guide_naver_see", "true");
        PreferenceUtil.setStringSharedPreference(app, "Terms_status", "yes");

        push("PSTYLE", "T", "ITITLE", "서비스 종료", "ITXT", "서비스가 해지되었습니다", "RSVD1", "fadeout");
        assertEquals("서비스 종료", title(last()));
        // Gateway removal is polled; the cancellation is then asserted without waiting, so it must
        // already be recorded by that point.
        assertTrue(StandIn.waitFor(() -> !StandIn.SERVER.gatewayDevices.containsKey(ctn)));
        assertTrue(StandIn.SERVER.cancellations.contains(ctn));
        // Wiped preferences read back as empty strings, while guide_naver_see keeps "true".
        assertEquals("", PreferenceUtil.getStringSharedPreference(app, "Terms_status"));
        assertEquals("", PreferenceUtil.getStringSharedPreference(app, "CTN"));
        assertEquals("true", PreferenceUtil.getStringNoEncodingSharedPreference(app, "guide_naver_see"));
        Intent result = null;
        // Keeps the last matching broadcast; if none was sent, result stays null and the next line
        // fails with a NullPointerException.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((P + "HA_STATISTIC_CLIENT.RESULT").equals(i.getAction())) {
                result = i;
            }
        }
        assertFalse(result.getBooleanExtra("status", true));
    }

    // notification 메시지 - 제목과 본문으로 알림, 누르면 홈 검색 화면
    @Test
    public void notificationMessageOpensHome() {
        // gcm.notification.* keys give the RemoteMessage a notification payload, so this path
        // posts with no PSTYLE at all.
        push("gcm.notification.title", "공지", "gcm.notification.body", "공지 본문");
        Notification n = last();
        assertEquals("공지", title(n));
        assertEquals(P + "HA_SEARCHVIEW", opens(n).getAction());
        assertEquals("home", opens(n).getStringExtra("poi_id"));
    }
}
