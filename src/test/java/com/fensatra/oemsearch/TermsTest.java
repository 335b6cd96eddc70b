/*
 * Robolectric tests for the terms-of-use screen that gates the service. Each test launches
 * MainActivity through the MainScreens helpers and clicks the checkboxes and the agree or disagree
 * buttons. It then checks the fragment shown, the Terms_status preference, the activity's result
 * status, any popup, and what StandIn.SERVER recorded. Agreement and detail requests complete
 * asynchronously, so assertions made after a click poll with StandIn.waitFor instead of reading
 * state at once.
 */
package com.fensatra.oemsearch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fensatra.oemsearch.gcm.RegistrationIntentService;
import com.fensatra.oemsearch.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static com.fensatra.oemsearch.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 약관 화면: 동의, 거절, 서버 오류, 약관 본문 */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    /**
     * checkAll must come first: agreeNeedsEveryRequiredTerm shows the agree button stays disabled
     * until every required term is ticked, and pressing it then only raises the must-agree toast.
     */
    private static void tickAllAndAgree(Activity a) {
        a.findViewById(R.id.checkAll).performClick();
        a.findViewById(R.id.term_agree_btn).performClick();
    }

    /**
     * When the ListView has not laid out a child at pos, getChildAt returns null, so the row is
     * built from the adapter instead; callers then click views inside whichever row they get.
     */
    private static View row(Activity a, int pos) {
        ListView list = a.findViewById(R.id.termlistview);
        return list.getChildAt(pos) != null ? list.getChildAt(pos) : list.getAdapter().getView(pos, null, list);
    }

    // 약관 미동의 + poi_id home (VIEW 로도) -> 약관 화면, 동의 후 웹뷰
    @Test
    public void searchViewWithoutAgreementShowsTerms() {
        Intent view = searchView("01055501001", null).setAction(Intent.ACTION_VIEW);
        MainActivity a = start(view);
        assertTrue(screen(a) instanceof TermDialogFragment);
        // showWeb true here is the contrast with the HA_SHOWTERMS test, where it is false and
        // agreement finishes the activity instead of continuing.
        assertTrue(screen(a).getArguments().getBoolean("showWeb"));
    }

    // 모두 체크, 동의 -> 토큰, 동의 요청 -> Terms_status yes -> 등록 서비스 -> 위치 권한 화면
    @Test
    public void agreementRegistersAndShowsPermission() {
        String ctn = "01055501002";
        MainActivity a = start(searchView(ctn, "home"));
        tickAllAndAgree(a);
        // Polled because the permission screen appears only after both the token request and the
        // agreement request have answered.
        assertTrue(StandIn.waitFor(() -> screen(a) instanceof TermPermissionDialogFragment));
        assertEquals("yes", PreferenceUtil.getStringSharedPreference(a, "Terms_status"));
        // checkAll ticks every row, and the server must end up holding six agreement entries under
        // this CTN.
        assertEquals(6, StandIn.SERVER.agreements.get(ctn).size());
        // getNextStartedService removes from a queue, so this reads the first service started
        // after agreement.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    // HA_SHOWTERMS (showWeb false) -> 결과 status true 로 끝나고 가이드를 띄운다
    @Test
    public void showTermsAgreementFinishesWithStatusTrue() {
        // The HA_SHOWTERMS intent built here carries no ctn or hash extras, so the setup callback
        // stores CTN and the hash in preferences and points the app at StandIn.SERVER for the
        // activity to use.
        MainActivity a = start(new Intent(PKG + "HA_SHOWTERMS"), c -> {
            StandIn.pointAt(c);
            PreferenceUtil.setStringSharedPreference(c, "CTN", "01055501003");
            PreferenceUtil.setStringNoEncodingSharedPreference(c, "CTN_IMSI_HASH", "hash-01055501003");
        });
        tickAllAndAgree(a);
        assertTrue(StandIn.waitFor(a::isFinishing));
        assertEquals(Boolean.TRUE, status(a));
        ShadowApplication app = shadowOf(a.getApplication());
        // The two getNextStartedService calls read the service queue in order: the registration
        // service first, then the guide action.
        assertEquals(RegistrationIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(PKG + "HA_SHOW_GUIDE", app.getNextStartedService().getAction());
    }

    // 거절 -> 결과 status false 와 취소 팝업
    @Test
    public void disagreeGivesStatusFalseAndCancelPopup() {
        MainActivity a = start(searchView("01055501004", "home"));
        // Disagreeing sends no request, so status and popup are checked straight away without
        // polling.
        a.findViewById(R.id.term_disagree_btn).performClick();
        assertEquals(Boolean.FALSE, status(a));
        assertEquals(text(a, R.string.agree_popup_body_cancel), popup());
    }

    // 서버 오류 -> 토큰 오류 팝업, 주소를 못 찾으면 연결 불가 팝업
    @Test
    public void serverErrorsShowTheirPopups() {
        // hash 가 없으면 대역 서버가 토큰을 거절한다
        Intent noHash = searchView("01055501005", "home");
        noHash.removeExtra("hash");
        MainActivity a = start(noHash);
        tickAllAndAgree(a);
        assertTrue(StandIn.waitFor(() -> text(a, R.string.terms_token_error_body).equals(popup())));
        assertEquals(Boolean.FALSE, status(a));
        // A token error leaves the activity open, unlike a successful HA_SHOWTERMS agreement,
        // which finishes it.
        assertFalse(a.isFinishing());

        // 기본 주소 api-server.example 은 풀리지 않는다
        MainActivity c = start(searchView("01055501006", "home"), x -> { });
        tickAllAndAgree(c);
        assertTrue(StandIn.waitFor(() -> text(c, R.string.terms_agree_hostunknown_body).equals(popup())));
        // An unreachable server leaves Terms_status as the empty string, not "yes".
        assertEquals("", PreferenceUtil.getStringSharedPreference(c, "Terms_status"));
    }

    // 규칙: 필수 약관을 하나라도 빼면 동의 버튼이 꺼지고, 눌러도 요청 없이 안내만 한다
    @Test
    public void agreeNeedsEveryRequiredTerm() {
        String ctn = "01055501007";
        MainActivity a = start(searchView(ctn, "home"));
        View agree = a.findViewById(R.id.term_agree_btn);
        // With nothing ticked, agree starts disabled.
        assertFalse(agree.isEnabled());
        a.findViewById(R.id.checkAll).performClick();
        assertTrue(agree.isEnabled());
        // Unticking the single required term in row 5 must disable agree and also clear checkAll's
        // selected state.
        row(a, 5).findViewById(R.id.huhu_top).performClick();
        assertFalse(agree.isEnabled());
        assertFalse(a.findViewById(R.id.checkAll).isSelected());
        agree.performClick();
        assertEquals(text(a, R.string.terms_must_agree), ShadowToast.getTextOfLatestToast());
        // settle gives any request time to run; the members map must still lack this CTN, so a
        // disabled agree press sent nothing.
        settle(500);
        assertFalse(StandIn.SERVER.members.containsKey(ctn));
        // Re-ticking the same row restores full selection, so checkAll follows the rows in both
        // directions.
        row(a, 5).findViewById(R.id.huhu_top).performClick();
        assertTrue(agree.isEnabled());
        assertTrue(a.findViewById(R.id.checkAll).isSelected());
    }

    // 상세 화살표 -> /search/terms/{id} 본문을 WebView 에, 실패하면 팝업
    @Test
    public void termDetailShowsTextOrFailurePopup() {
        MainActivity a = start(searchView("01055501008", "home"));
        row(a, 0).findViewById(R.id.term_detail).performClick();
        assertTrue(screen(a) instanceof TermDetailFragment);
        WebView web = a.findViewById(R.id.term_detail_view);
        // The term body is delivered through loadDataWithBaseURL rather than loadUrl, so the check
        // reads the shadow's last loaded data.
        assertTrue(StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("이 약관은 전화번호 검색 서비스의 이용 조건을 정합니다."));

        // 실패가 오기 전에 상세 화면을 떠나면 아무 일 없이 넘어간다
        MainActivity c = start(searchView("01055501010", "home"), x -> { });
        row(c, 1).findViewById(R.id.term_detail).performClick();
        // Commits the pending detail transaction so popBackStackImmediate has a back-stack entry
        // to pop and returns true.
        c.getFragmentManager().executePendingTransactions();
        assertTrue(c.getFragmentManager().popBackStackImmediate());
        settle(1000);
        assertNull(popup());

        // The same failing request, but staying on the detail screen: the popup appears and the
        // screen falls back to TermDialogFragment.
        MainActivity b = start(searchView("01055501009", "home"), x -> { });
        row(b, 1).findViewById(R.id.term_detail).performClick();
        assertTrue(StandIn.waitFor(() -> text(b, R.string.terms_server_error_body).equals(popup())));
        assertTrue(screen(b) instanceof TermDialogFragment);
    }
}
