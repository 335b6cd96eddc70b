/*
 * Robolectric tests for the search view that MainActivity shows once the terms are agreed, each
 * launched through the statically imported start and searchView helpers. The agreed helper hands
 * start a setup callback that points the server address at StandIn.SERVER and stores Terms_status
 * as yes, so the intent goes into the search flow. The page helper runs the main looper until the
 * WebView of the top webviewFragment has received HTML through loadDataWithBaseURL, and the
 * assertions read that markup. The tests cover the permission screen before home, POI pages, top
 * and theme result pages, and the rules for the app-version popup.
 */
package com.fensatra.oemsearch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.fensatra.oemsearch.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.fensatra.oemsearch.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 약관 동의 뒤의 검색뷰: 권한 화면, 홈, POI, top/theme, 버전 확인 */
@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

    /**
     * Both writes happen in the callback given to start, so the activity under test sees a pointed
     * server address and an agreed terms status.
     */
    private static MainActivity agreed(Intent intent) {
        return start(intent, c -> {
            StandIn.pointAt(c);
            PreferenceUtil.setStringSharedPreference(c, "Terms_status", "yes");
        });
    }

    /** 검색뷰가 받은 페이지 (기다린 뒤) */
    private static String page(Activity a) {
        // The cast assumes the top screen is already a webviewFragment; any other screen fails
        // here with ClassCastException.
        WebView web = ((webviewFragment) screen(a)).mWebView;
        // The page arrives asynchronously, so waitFor idles the main looper for up to 10 seconds
        // until a loadDataWithBaseURL call is recorded; a timeout fails this assertion instead of
        // a NullPointerException on the next line.
        assertTrue(StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    // 동의 후 home -> 권한 화면 -> 시작 -> 검색뷰에 홈 페이지
    @Test
    public void homeGoesThroughPermissionToHomePage() {
        MainActivity a = agreed(searchView("01055503001", "home"));
        // Even with the terms agreed, home first shows the permission dialog, not the web page.
        assertTrue(screen(a) instanceof TermPermissionDialogFragment);
        // 1초 안에 나갔다 돌아와도 소개 그림 뒤에 권한 안내가 나온다
        controller.pause().stop();
        controller.start().resume();
        // Advancing the looper clock by one second runs the delayed work posted around resume,
        // after which the top term layout must be visible.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.term_layout_top).getVisibility());
        // The location permission is granted on the shadow application before the OK tap, so the
        // click handler finds it already held.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.findViewById(R.id.term_permission_ok_btn).performClick();
        assertTrue(screen(a) instanceof webviewFragment);
        assertTrue(page(a).contains("<h2>장소 검색</h2>"));
        // Checks the base URL the HTML was loaded with, which ends in the requested action, home.
        assertEquals("https://poi.contact.example:443/poi/search/home",
                shadowOf(((webviewFragment) screen(a)).mWebView).getLastLoadDataWithBaseURL().baseUrl);
        // 닫힌 화면은 회전 설정을 더 지켜보지 않는다
        controller.pause().stop().destroy();
        // After destroy, the list of content observers on the accelerometer-rotation setting must
        // be empty; an observer left registered would make this fail.
        assertTrue(shadowOf(a.getContentResolver()).getContentObservers(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
    }

    // POI id -> 그 장소의 페이지
    @Test
    public void poiIdShowsThatPlace() {
        // X and Y go in as strings here; the second half of the test sends the same coordinates as
        // doubles.
        Intent i = searchView("01055503002", "1001").putExtra("X", "126.9779").putExtra("Y", "37.5663");
        String html = page(agreed(i));
        assertTrue(html.contains("<h2 id=\"name\">광화문 커피</h2>"));
        assertTrue(html.contains("class=\"dist\""));

        // 좌표를 double 로 보내도 그 값으로
        MainActivity d = agreed(searchView("01055503002", "1001").putExtra("X", 126.9779).putExtra("Y", 37.5663));
        // getQueryList keeps X at index 2 and Y at index 3 as strings, so the double 126.9779 must
        // come back as "126.9779" and not in another number format.
        assertEquals("126.9779", d.getQueryList().get(2));
        assertEquals("37.5663", d.getQueryList().get(3));
    }

    // top (검색어) 과 theme (고른 장소의 분류) -> 검색 결과 페이지
    @Test
    public void topAndThemeShowSearchPages() {
        Intent top = searchView("01055503003", "top").putExtra("Query", "약국");
        String html = page(agreed(top));
        // The top page must list a match for the query and leave out a place that does not match
        // it.
        assertTrue(html.contains("'약국' 검색 결과") && html.contains("서울역 약국") && !html.contains("광화문 커피"));

        Intent theme = searchView("01055503003", "theme").putExtra("sel_name", "광화문 커피");
        html = page(agreed(theme));
        // theme lists places in the category of the selected place and must not include the
        // selected place itself.
        assertTrue(html.contains("카페 주변 장소") && html.contains("시청앞 카페") && !html.contains("광화문 커피"));
    }

    // 규칙: checkAppVersion 은 서버 버전(1.2.1)이 높을 때만 업데이트 팝업, 끝자리만 높으면 mode 0 에서만 묻는다
    @Test
    public void appVersionComparison() {
        // Started without the agreed setup, since only checkAppVersion is exercised.
        MainActivity a = start(searchView("01055503004", "home"));
        String must = "새 업데이트가 있습니다.\n업데이트를 해주세요.";
        String ask = "새 업데이트가 있습니다.\n업데이트를 하시겠습니까?";
        // Each row holds the installed versionName, the mode passed to checkAppVersion and the
        // expected popup text or null; for example 1.1.9 in mode 1 must force, 1.2.0 asks in mode
        // 0 but is silent in mode 1, and 1.2.1 or higher shows nothing.
        Object[][] cases = {
                {"0.9.9", 1, must}, {"1.1.9", 1, must}, {"1.2.0", 0, ask}, {"1.2.0", 1, null},
                {"1.2.1", 0, null}, {"1.3.0", 0, null}, {"2.0.0", 0, null}};
        for (Object[] c : cases) {
            // versionName is changed in place on the shadow package info, so each call reads that
            // row's version.
            shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = (String) c[0];
            a.checkAppVersion((Integer) c[1]);
            if (c[2] == null) {
                // The absence of a popup cannot be waited for, so the looper is run for a fixed
                // settle(1000) before asserting there is none.
                settle(1000);
                assertNull((String) c[0], popup());
            } else {
                assertTrue((String) c[0], StandIn.waitFor(() -> c[2].equals(popup())));
                // Dismissing the popup keeps the next row from reading this one.
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        }
        // 업데이트 버튼 -> 마켓
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.0.0";
        a.checkAppVersion(1);
        assertTrue(StandIn.waitFor(() -> must.equals(popup())));
        // ok_btn of the mandatory popup starts the market page for the app's own package.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("market://details?id=com.fensatra.oemsearch", shadowOf(a).getNextStartedActivity().getDataString());
        // The activity finishes after sending the user to the market.
        assertTrue(a.isFinishing());
    }
}
