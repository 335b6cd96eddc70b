/*
 * Tests for push content in MainActivity: the popup built from push extras, what its buttons do,
 * the overlay-permission check, and the push link page. The popup tests grant location permission
 * before onResume, and the activity then shows the search view with the popup over it. pushUrl
 * asserts the current fragment is PushWebPageFragment and returns the last URL its WebView loaded.
 */
package com.fensatra.oemsearch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.fensatra.oemsearch.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import static com.fensatra.oemsearch.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 푸시 팝업과 푸시 링크 화면 */
@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {
    /**
     * Served on a local test port; each test checks that exactly this URL reaches the push page.
     */
    private static final String LINK = "http://127.0.0.1:5556/search/2001";

    private static String pushUrl(MainActivity a) {
        assertTrue(screen(a) instanceof PushWebPageFragment);
        return shadowOf(((PushWebPageFragment) screen(a)).mWebView).getLastLoadedUrl();
    }

    // 페이로드로 팝업 (검색뷰 위에), LU 버튼 -> 그 링크의 PushWebPageFragment
    @Test
    public void pushPopupButtonOpensLink() {
        Intent push = new Intent(PKG + "HA_PUSHPOPUP").putExtra("PTITLE", "가을 이벤트").putExtra("PTXT1", "참여하세요")
                .putExtra("BTN1", "닫기").putExtra("BTN1TYPE", "CL").putExtra("BTN2", "보기").putExtra("BTN2TYPE", "LU")
                .putExtra("BTN2LNK", LINK);
        MainActivity a = start(push, c -> {
            StandIn.pointAt(c);
            shadowOf((Application) c.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        });
        assertTrue(screen(a) instanceof webviewFragment);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("가을 이벤트", ((TextView) d.findViewById(R.id.push_title)).getText().toString());
        assertEquals("참여하세요", ((TextView) d.findViewById(R.id.push_title_description)).getText().toString());
        // The second button is type LU with BTN2LNK, so pressing it closes the dialog and opens
        // PushWebPageFragment on that link.
        d.findViewById(R.id.two_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals(LINK, pushUrl(a));
    }

    // 버튼 이름이나 종류가 없는 팝업도 버튼을 누르면 닫힌다; 다른 앱 위에 그리기는 설정 화면에서 받는다
    @Test
    public void pushPopupWithoutButtonTypesCloses() {
        MainActivity a = start(new Intent(PKG + "HA_PUSHPOPUP").putExtra("PTITLE", "소식").putExtra("BTN2", "보기"), c -> {
            StandIn.pointAt(c);
            shadowOf((Application) c.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With no button types and no BTN1 name, either button still closes the dialog; it is
        // shown again so the first button can be pressed too.
        d.findViewById(R.id.two_btn).performClick();
        assertFalse(d.isShowing());
        d.show();
        d.findViewById(R.id.one_btn).performClick();
        assertFalse(d.isShowing());

        // checkAlertWindowPermissions returns the overlay setting, and when it is off it also
        // opens the system settings screen for granting it.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(a.checkAlertWindowPermissions());
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(a.checkAlertWindowPermissions());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
    }

    // 동의 후 poi_id pushhome + ILNK -> PushWebPageFragment 가 ILNK 를 연다
    @Test
    public void pushHomeOpensIlnk() {
        // poi_id pushhome with an ILNK extra, once terms are agreed, goes straight to the push
        // page on that link.
        MainActivity a = start(searchView("01055505001", "pushhome").putExtra("ILNK", LINK), c -> {
            StandIn.pointAt(c);
            PreferenceUtil.setStringSharedPreference(c, "Terms_status", "yes");
        });
        assertEquals(LINK, pushUrl(a));
    }
}
