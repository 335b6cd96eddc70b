/*
 * Checks PreferenceUtil's encrypted string storage against what actually lands in the preferences
 * file. A value written through setStringSharedPreference is read raw, both through
 * SharedPreferences and from the XML on disk, to show only a transformed form is stored. It is
 * then read through getStringSharedPreference to show it comes back as plaintext.
 */
package com.fensatra.oemsearch.util;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // 암호화 저장: 파일에는 암호문만 남고 읽으면 평문; 평문으로 저장된 값(암호문처럼 보여도)은 그대로; 빈 값은 ""
    @Test
    public void encryptedRoundTripPlainFallbackAndEmpty() throws Exception {
        PreferenceUtil.setStringSharedPreference(app, "CTN", "01012345678");
        // Reading the file directly, bypassing PreferenceUtil, shows the value exactly as it was
        // written.
        String stored = app.getSharedPreferences("LGUplus_HA", Context.MODE_PRIVATE).getString("CTN", "");
        assertNotEquals("01012345678", stored);
        // SharedPreferences persist to shared_prefs/<name>.xml in the data directory, so the raw
        // bytes prove the plaintext never reaches disk.
        File file = new File(app.getDataDir(), "shared_prefs/LGUplus_HA.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains(stored));
        assertFalse(xml.contains("01012345678"));
        assertEquals("01012345678", PreferenceUtil.getStringSharedPreference(app, "CTN"));

        // This plain value overwrites the encrypted one under the same key, and the getter must
        // return it unchanged.
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "CTN", "abcdEFGH12345678abcdEFGH");
        assertEquals("abcdEFGH12345678abcdEFGH", PreferenceUtil.getStringSharedPreference(app, "CTN"));

        PreferenceUtil.setStringSharedPreference(app, "Terms_status", "");
        // An empty stored value and a key that was never set both read back as "", so this getter
        // cannot tell them apart.
        assertEquals("", PreferenceUtil.getStringSharedPreference(app, "Terms_status"));
        assertEquals("", PreferenceUtil.getStringSharedPreference(app, "never_set"));
    }
}
