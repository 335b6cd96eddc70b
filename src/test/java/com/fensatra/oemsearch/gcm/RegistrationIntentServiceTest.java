/*
 * Robolectric test for the push registration service. With CTN and hash stored and the app pointed
 * at StandIn.SERVER, it runs the service's handler once and checks the whole chain. The push id
 * must be stored, registered at both the gateway and the server, and an alarm must repeat at the
 * server's interval. A Bearer access token and the member sequence must also be saved. The token
 * write is polled because the chain finishes asynchronously.
 */
package com.fensatra.oemsearch.gcm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.fensatra.oemsearch.StandIn;
import com.fensatra.oemsearch.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a preference saved without the encoding step, the form used for gcmRegID and token.
     */
    private String plain(String key) {
        return PreferenceUtil.getStringNoEncodingSharedPreference(app, key);
    }

    // 푸시 토큰 -> 게이트웨이 등록 -> 서버 푸시 등록 (서버가 준 주기로 알람) -> 인증 토큰 저장
    @Test
    public void registersPushTokenAndStoresAccessToken() {
        String ctn = "01055550024";
        StandIn.pointAt(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PreferenceUtil.setStringSharedPreference(app, "CTN", ctn);
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "CTN_IMSI_HASH", "hash24");

        // handleIntent runs onHandleIntent on the test thread; the network steps it starts are
        // awaited on the next line.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().handleIntent();
        assertTrue(StandIn.waitFor(() -> plain("token").startsWith("Bearer ")));

        String pushToken = plain("gcmRegID");
        assertEquals(pushToken, StandIn.SERVER.gatewayDevices.get(ctn));
        assertEquals(pushToken, StandIn.SERVER.pushRegistrations.get(ctn));
        // 6 * 60 * 60 * 1000 = 21,600,000 ms, a six-hour repeat interval.
        assertEquals(6 * 60 * 60 * 1000L,
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getIntervalMs());
        // Strips the 7-character "Bearer " prefix and checks that the server issued that token for
        // this CTN.
        assertEquals(ctn, StandIn.SERVER.tokens.get(plain("token").substring("Bearer ".length())));
        // seq_member must equal the member value the server holds for this CTN.
        assertEquals(StandIn.SERVER.members.get(ctn), PreferenceUtil.getStringSharedPreference(app, "seq_member"));
    }
}
