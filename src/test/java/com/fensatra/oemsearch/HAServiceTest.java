/*
 * Tests that start HAService with one command intent each and check what it does: overlay views
 * added to the window manager, activities it starts and whether it stops itself. start creates the
 * service and delivers a first start command, returning the controller so a test can send more
 * commands to the same instance with withIntent. Popup text is read from views found by id on the
 * newest overlay.
 */
package com.fensatra.oemsearch;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HAService 의 명령 (HA_STATISTIC_EVENT_SEND 는 HAReceiverTest 의 오프라인 경로에서). */
@RunWith(RobolectricTestRunner.class)
public class HAServiceTest {
    private static final String P = "com.fensatra.oemsearch.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * startId 1 for the first command; later commands on the same controller pass higher ids, as
     * the second test does with 2.
     */
    private ServiceController<HAService> start(Intent intent) {
        return Robolectric.buildService(HAService.class, intent).create().startCommand(0, 1);
    }

    // 푸시 페이로드로 오버레이 팝업을 띄우고 (ITITLE 포함), 자세히 보기는 ILNK 로 검색 화면을 연다
    @Test
    public void pushMessageShowsOverlayPopupFromPayload() {
        HAService service = start(new Intent(P + "HA_SHOW_PUSH_MESSAGE").putExtra("ITITLE", "알림 제목")
                .putExtra("PTITLE", "팝업 제목").putExtra("PTXT1", "팝업 본문").putExtra("BTN1", "닫기")
                .putExtra("ILNK", "http://push.example/23")).get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = windows.getViews();
        // The newest overlay is the last view in the window manager's list.
        View popup = views.get(views.size() - 1);
        assertEquals("팝업 제목", ((TextView) popup.findViewById(R.id.push_title)).getText().toString());
        assertEquals("팝업 본문", ((TextView) popup.findViewById(R.id.push_title_description)).getText().toString());
        assertEquals("닫기", ((TextView) popup.findViewById(R.id.one_btn)).getText().toString());
        // ITITLE is not shown on the popup; it is only kept in the service's payload field.
        assertEquals("알림 제목", service.payload.ITITLE);

        // The detail button starts the search screen with poi_id "push" and the ILNK value in
        // extra X, and the service then stops itself.
        popup.findViewById(R.id.push_title_detail).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(P + "HA_SEARCHVIEW", open.getAction());
        assertEquals("push", open.getStringExtra("poi_id"));
        assertEquals("http://push.example/23", open.getStringExtra("X"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // 두 번째 푸시는 첫 팝업을 치우고 뜬다; 종류 없는 두 번째 버튼은 홈 검색 화면을 연다
    @Test
    public void secondPushReplacesTheFirstOverlay() {
        ServiceController<HAService> c = start(new Intent(P + "HA_SHOW_PUSH_MESSAGE").putExtra("PTITLE", "첫 소식"));
        c.withIntent(new Intent(P + "HA_SHOW_PUSH_MESSAGE").putExtra("PTITLE", "둘째 소식").putExtra("BTN2", "보기"))
                .startCommand(0, 2);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Only one overlay remains, so the second command removed the first popup before adding
        // its own.
        assertEquals(1, windows.getViews().size());
        View popup = windows.getViews().get(0);
        assertEquals("둘째 소식", ((TextView) popup.findViewById(R.id.push_title)).getText().toString());

        // A second button with no BTN2TYPE opens the search screen without a poi_id, and the
        // service again stops itself.
        popup.findViewById(R.id.two_btn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(P + "HA_SEARCHVIEW", open.getAction());
        assertNull(open.getStringExtra("poi_id"));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    // 가이드 화면을 열고, HA_SERVICE_STOP 은 서비스를 멈추고, bind 는 IRemoteInterface 를 준다
    @Test
    public void guideStopAndBind() {
        start(new Intent(P + "HA_SHOW_GUIDE"));
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(P + "HA_SHOW_GUIDE", guide.getAction());
        assertEquals(MainActivity.class.getName(), guide.getComponent().getClassName());

        HAService service = start(new Intent(P + "HA_SERVICE_STOP")).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The binder from onBind converts to IRemoteInterface through its Stub.
        assertNotNull(IRemoteInterface.Stub.asInterface(service.onBind(new Intent(P + "HAService"))));
    }
}
