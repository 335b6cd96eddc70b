/*
 * Robolectric tests for the HA_STATISTIC_CLIENT entry and for cancelling the service through
 * HA_SHOWTERMSCANCEL. statistic builds the incoming intent with status and ctn, plus hash and
 * appkey derived from the ctn; agreedWithToken seeds both StandIn.SERVER and the app's preferences
 * with a subscribed user so that cancellation has something to withdraw. Each test then checks
 * which screen MainActivity shows, what the server maps hold afterwards, the boolean read back
 * through status, and which preferences survive the wipe.
 */
package com.fensatra.oemsearch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.fensatra.oemsearch.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.fensatra.oemsearch.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HA_STATISTIC_CLIENT 와 서비스 해지 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOnOffTest {

    /**
     * hash and appkey embed the ctn exactly as given, including a +82 prefix, which lets a test
     * tell the raw value from the normalized one.
     */
    private static Intent statistic(String ctn, boolean on) {
        return new Intent(PKG + "HA_STATISTIC_CLIENT").putExtra("status", on).putExtra("ctn", ctn)
                .putExtra("hash", "hash-" + ctn).putExtra("appkey", "key-" + ctn);
    }

    /** 해지 전 상태: 동의, 토큰, 푸시 등록, 가이드 확인 */
    private static void agreedWithToken(Context c, String ctn) {
        // Meant to run as the setup callback of start, so the server maps and preferences are in
        // place for the activity.
        StandIn.pointAt(c);
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id"); // 폰에는 늘 있다
        String token = "token-" + ctn;
        // The server side maps the bearer token to the ctn and keeps six agreement ids and a
        // gateway device under the same ctn; the cancel tests check each of these afterwards.
        StandIn.SERVER.tokens.put(token, ctn);
        StandIn.SERVER.agreements.put(ctn, Arrays.asList("1", "2", "3", "4", "5", "6"));
        StandIn.SERVER.gatewayDevices.put(ctn, "device-" + ctn);
        // token, gcmRegID and the guide flags use the NoEncoding store while CTN and Terms_status
        // use the encoding one; reading them back needs the matching getter.
        PreferenceUtil.setStringNoEncodingSharedPreference(c, "token", "Bearer " + token);
        PreferenceUtil.setStringSharedPreference(c, "CTN", ctn);
        PreferenceUtil.setStringSharedPreference(c, "Terms_status", "yes");
        PreferenceUtil.setStringNoEncodingSharedPreference(c, "gcmRegID", "device-" + ctn);
        // Both guide flags are set to true so the tests can show that a wipe keeps them.
        PreferenceUtil.setStringNoEncodingSharedPreference(c, "guide_naver_see", "true");
        PreferenceUtil.setStringNoEncodingSharedPreference(c, "tutorial_naver_see", "true");
    }

    // status true -> 약관 화면 (결과 보고용), false -> 해지 화면; ctn 의 +82 는 0 으로
    @Test
    public void statisticClientShowsTermsOrServiceOff() {
        MainActivity on = start(statistic("+821055504001", true));
        assertTrue(screen(on) instanceof TermDialogFragment);
        // showWeb false: the terms screen opened by status true is there to report the result, not
        // to show the web terms.
        assertFalse(screen(on).getArguments().getBoolean("showWeb"));
        // The stored CTN has +82 replaced by a leading 0, while appkey keeps the raw extra value
        // with +82.
        assertEquals("01055504001", PreferenceUtil.getStringSharedPreference(on, "CTN"));
        assertEquals("key-+821055504001", PreferenceUtil.getStringNoEncodingSharedPreference(on, "appkey"));

        MainActivity off = start(statistic("01055504002", false));
        // status false opens the cancellation screen instead of the terms screen.
        assertTrue(screen(off) instanceof TermCancelDialogFragment);
    }

    // 네트워크가 없으면 받은 status 를 뒤집어 돌려주고 끝낸다
    @Test
    public void statisticClientOfflineReturnsReversedStatus() {
        for (boolean on : new boolean[]{true, false}) {
            // Clearing the active network info in the setup callback makes the app see no
            // connection from its first check.
            MainActivity a = start(statistic("01055504003", on), c ->
                    shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null));
            // Offline, the reported status is the opposite of the one received: true gives false
            // and false gives true, and the activity finishes.
            assertEquals(!on, status(a));
            assertTrue(a.isFinishing());
            assertEquals(text(a, R.string.network_not_active), ShadowToast.getTextOfLatestToast());
        }
    }

    // 해지 -> 동의 철회 요청, 푸시 해지, 정보 삭제(가이드 확인과 서버 주소는 남김), status false, 팝업
    @Test
    public void serviceOffCancelsDeregistersAndWipes() {
        String ctn = "01055504004";
        MainActivity a = start(new Intent(PKG + "HA_SHOWTERMSCANCEL"), c -> agreedWithToken(c, ctn));
        assertTrue(screen(a) instanceof TermCancelDialogFragment);
        a.findViewById(R.id.term_agreecancel_btn).performClick();
        // Waiting for the cancel popup's body text lets the asynchronous request complete before
        // the server maps are checked.
        assertTrue(StandIn.waitFor(() -> text(a, R.string.agree_popup_body_cancel).equals(popup())));
        assertTrue(StandIn.SERVER.cancellations.contains(ctn));
        assertFalse(StandIn.SERVER.agreements.containsKey(ctn));
        // Removal of the gateway device can finish after the popup, so it is waited for on its
        // own.
        assertTrue(StandIn.waitFor(() -> !StandIn.SERVER.gatewayDevices.containsKey(ctn)));
        assertEquals(Boolean.FALSE, status(a));
        // Wiped values read back as empty strings, not null.
        assertEquals("", PreferenceUtil.getStringSharedPreference(a, "Terms_status"));
        assertEquals("", PreferenceUtil.getStringSharedPreference(a, "CTN"));
        assertEquals("true", PreferenceUtil.getStringNoEncodingSharedPreference(a, "guide_naver_see"));
        assertEquals("true", PreferenceUtil.getStringNoEncodingSharedPreference(a, "tutorial_naver_see"));
        // serveraddress must still equal the address set by StandIn.pointAt, so requests after the
        // wipe still reach the same server.
        assertEquals(StandIn.SERVER.baseUrl(), PreferenceUtil.getStringNoEncodingSharedPreference(a, "serveraddress"));
    }

    // 규칙: 서버가 철회를 거절해도 해지는 지우고, 다른 ctn 으로 켤 때의 삭제도 가이드 확인과 서버 주소는 남긴다
    @Test
    public void wipesKeepGuideFlagAndServerAddress() {
        MainActivity a = start(new Intent(PKG + "HA_SHOWTERMSCANCEL"), c -> {
            agreedWithToken(c, "01055504005");
            // Replacing the token with one the server does not know makes it refuse the
            // withdrawal.
            PreferenceUtil.setStringNoEncodingSharedPreference(c, "token", "Bearer unknown");
        });
        a.findViewById(R.id.term_agreecancel_btn).performClick();
        // No popup text is checked here; the test waits only until a status result has been
        // recorded.
        assertTrue(StandIn.waitFor(() -> status(a) != null));
        // The refused withdrawal leaves no cancellation on the server, yet the local data below is
        // wiped all the same.
        assertFalse(StandIn.SERVER.cancellations.contains("01055504005"));
        assertEquals(Boolean.FALSE, status(a));
        assertEquals("", PreferenceUtil.getStringSharedPreference(a, "Terms_status"));
        assertEquals("true", PreferenceUtil.getStringNoEncodingSharedPreference(a, "guide_naver_see"));
        assertEquals(StandIn.SERVER.baseUrl(), PreferenceUtil.getStringNoEncodingSharedPreference(a, "serveraddress"));

        // Preferences are seeded for one ctn while the intent carries another, so the stored data
        // is wiped before the new CTN is saved.
        MainActivity b = start(statistic("01055504007", true), c -> agreedWithToken(c, "01055504006"));
        assertEquals("", PreferenceUtil.getStringSharedPreference(b, "Terms_status"));
        // The old bearer token is cleared as part of that wipe.
        assertEquals("", PreferenceUtil.getStringNoEncodingSharedPreference(b, "token"));
        assertEquals("01055504007", PreferenceUtil.getStringSharedPreference(b, "CTN"));
        assertEquals("true", PreferenceUtil.getStringNoEncodingSharedPreference(b, "guide_naver_see"));
        assertEquals(StandIn.SERVER.baseUrl(), PreferenceUtil.getStringNoEncodingSharedPreference(b, "serveraddress"));
    }
}
