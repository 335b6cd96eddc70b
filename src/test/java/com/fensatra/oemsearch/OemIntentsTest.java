/*
 * Tests that start MainActivity with the intents another app sends and check the dialog shown, the
 * reported result status, the fragment on screen and whether the activity finishes, including what
 * the back key does on each screen. agreed starts a search view with terms already accepted, set
 * before onResume, so the activity skips the terms screen.
 */
package com.fensatra.oemsearch;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fensatra.oemsearch.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.fensatra.oemsearch.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ERRORPOPUP, QUITAPP, HA_SHOW_GUIDE 와 화면별 백키 */
@RunWith(RobolectricTestRunner.class)
public class OemIntentsTest {

    /**
     * Calls onKeyDown directly with a back key-down and idles so any UI work it posts has run
     * before the checks.
     */
    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static MainActivity agreed(String poiId) {
        return start(searchView("01055506001", poiId), c -> {
            StandIn.pointAt(c);
            PreferenceUtil.setStringSharedPreference(c, "Terms_status", "yes");
        });
    }

    // 오류 팝업 (확인 -> 끝), 종료, 가이드 화면
    @Test
    public void errorPopupQuitAndGuide() {
        MainActivity err = start(new Intent(PKG + "ERRORPOPUP").putExtra("errorMessage", "서비스 점검 중입니다."));
        assertEquals("서비스 점검 중입니다.", popup());
        // The error screen reports false as its result while the popup is still showing, before OK
        // is pressed.
        assertEquals(Boolean.FALSE, status(err));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(err.isFinishing());

        assertTrue(start(new Intent(PKG + "QUITAPP")).isFinishing());

        MainActivity guide = start(new Intent(PKG + "HA_SHOW_GUIDE"));
        assertTrue(screen(guide) instanceof TermGuideFragment);
        // A guide opened directly has no follow-up step: getCallNext returns "none".
        assertEquals("none", ((TermGuideFragment) screen(guide)).getCallNext());
    }

    // 백키는 화면마다 onKeyDown 이 정한 대로
    @Test
    public void backKeyFollowsTheScreen() {
        // 약관: 거절로 보고하고 취소 팝업
        MainActivity terms = start(searchView("01055506002", "home"));
        back(terms);
        assertEquals(Boolean.FALSE, status(terms));
        assertEquals(text(terms, R.string.agree_popup_body_cancel), popup());
        assertFalse(terms.isFinishing());

        // 해지 화면과 가이드: 서비스 켜짐(true)으로 보고하고 끝
        for (String action : new String[]{"HA_SHOWTERMSCANCEL", "HA_SHOW_GUIDE"}) {
            MainActivity a = start(new Intent(PKG + action));
            back(a);
            assertEquals(action, Boolean.TRUE, status(a));
            assertTrue(action, a.isFinishing());
        }

        // 권한 화면: 끝
        MainActivity permission = agreed("home");
        assertTrue(screen(permission) instanceof TermPermissionDialogFragment);
        back(permission);
        assertTrue(permission.isFinishing());

        // 검색뷰: 이전 페이지가 있으면 뒤로, 없으면 끝
        MainActivity web = agreed("1001");
        WebView view = ((webviewFragment) screen(web)).mWebView;
        // With history reported, one back goes back once and keeps the activity; with none, back
        // finishes it.
        shadowOf(view).setCanGoBack(true);
        back(web);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        back(web);
        assertTrue(web.isFinishing());
    }
}
