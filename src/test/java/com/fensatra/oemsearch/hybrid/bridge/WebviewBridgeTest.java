/*
 * Robolectric tests for the JavaScript bridge object that the search web view exposes to its
 * pages. setUp grants location, stores agreement, CTN, appkey and a token the server knows, and
 * fixes a last-known GPS position. It then launches MainActivity on the POI 1002 search view and
 * takes the bridge registered as HA_NativeIF once the first page has loaded. Tests call bridge
 * methods directly and read the effects: stored lists, returned JSON, started activities and
 * services, broadcasts, dialogs, and the fragment in fragment_container. Many bridge calls post to
 * the main thread, so helpers idle the main looper before looking, and pages fetched from the
 * server are polled with StandIn.waitFor.
 */
package com.fensatra.oemsearch.hybrid.bridge;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;


import com.fensatra.oemsearch.MainActivity;
import com.fensatra.oemsearch.R;
import com.fensatra.oemsearch.StandIn;
import com.fensatra.oemsearch.eightWebPageFragment;
import com.fensatra.oemsearch.fiveWebPageFragment;
import com.fensatra.oemsearch.fourWebPageFragment;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewChromeClient;
import com.fensatra.oemsearch.nineWebPageFragment;
import com.fensatra.oemsearch.sevenWebPageFragment;
import com.fensatra.oemsearch.sixWebPageFragment;
import com.fensatra.oemsearch.tenWebPageFragment;
import com.fensatra.oemsearch.thirdWebPageFragment;
import com.fensatra.oemsearch.topWebPageFragment;
import com.fensatra.oemsearch.twoLevelWebPageFragment;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.webviewFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.function.BiConsumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 페이지가 부르는 WebviewBridge: 검색뷰 WebView 의 HA_NativeIF 로 부른다. */
@RunWith(RobolectricTestRunner.class)
public class WebviewBridgeTest {
    private static final String CTN = "01055501101";
    private static final String HASH = "hash-01055501101";
    private static final String TOKEN = "bridge-token-01055501101";
    /**
     * Package names used as external map and navigation targets; neither is installed until
     * install() is called, so links to them first go to the market.
     */
    private static final String DAUM = "net.daum.android.map";
    private static final String NAVI = "com.lguplus.navi";

    /**
     * Rebuilt by setUp before every test.
     */
    private Application app;
    private MainActivity activity;
    private WebviewBridge bridge;

    // 약관 동의, 위치 권한, 폰 위치(시청앞 37.5663, 126.9779)를 갖춘 뒤 POI 1002 검색뷰를 띄운다.
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceUtil.setStringSharedPreference(app, "Terms_status", "yes");
        PreferenceUtil.setStringSharedPreference(app, "CTN", CTN);
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "appkey", "appkey-bridge");
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "token", "Bearer " + TOKEN);
        StandIn.SERVER.tokens.put(TOKEN, CTN); // 서버가 발급한 토큰
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5663);
        here.setLongitude(126.9779);
        // Stamped with the current time so the last-known fix is recent when the bridge reads it.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent i = new Intent("com.fensatra.oemsearch.HA_SEARCHVIEW").putExtra("poi_id", "1002")
                .putExtra("ctn", CTN).putExtra("hash", HASH);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).create();
        // pointAt runs after create but before start and resume, so the search view's first page
        // request already goes to StandIn.SERVER.
        StandIn.pointAt(c.get());
        activity = c.start().resume().visible().get();
        WebView web = ((webviewFragment) shown()).mWebView;
        // The bridge is fetched only after this first page load has happened.
        assertTrue(StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        bridge = (WebviewBridge) shadowOf(web).getJavascriptInterface("HA_NativeIF");
    }

    /**
     * Runs every task queued on the main looper; bridge calls that post UI work take effect only
     * after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Idles first so pending fragment transactions are committed before the lookup.
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static WebView web(Fragment f) {
        // Sub-page fragments keep their WebView under new_webview_view, while webviewFragment
        // exposes mWebView.
        return (WebView) f.getView().findViewById(R.id.new_webview_view);
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogText() {
        // The bridge's popups share a layout whose body text sits in agree_cancel_body_text.
        return ((TextView) dialog().findViewById(R.id.agree_cancel_body_text)).getText().toString();
    }

    // 페이지의 JavaScript 는 WebView 의 JavaBridge 스레드에서 부른다: 그동안 메인 루퍼를 돌린다.
    private static void fromPageThread(Runnable call) throws InterruptedException {
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        while (t.isAlive()) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    // 폰에 설치된 앱 (실행 화면 하나)
    private void install(String pkg) {
        // Adds a launcher activity so the package both resolves for ACTION_MAIN and counts as
        // installed.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
    }

    // 헤더 정보, 앱 패키지와 버전, CTN, 프록시 앱 여부
    @Test
    public void headerAndAppInfo() {
        WebView web = ((webviewFragment) shown()).mWebView;
        // The same bridge object is also registered under a second JavaScript name.
        assertTrue(shadowOf(web).getJavascriptInterface("KtNumberService") instanceof WebviewBridge);
        JsonObject h = json(bridge.getHeaderInfo());
        assertEquals("Bearer " + TOKEN, h.get("Authorization").getAsString());
        assertEquals(HASH, h.get("hash").getAsString());
        assertEquals("appkey-bridge", h.get("appkey").getAsString());
        assertEquals(CTN, h.get("ctn").getAsString());
        assertEquals("1.2.1", h.get("ha_ver").getAsString());
        assertEquals("WEB", h.get("Client_Type").getAsString());
        assertEquals("com.fensatra.oemsearch", bridge.getAppPackageName());
        assertEquals("1.2.1", bridge.getAppVersion());
        assertEquals(CTN, bridge.getCTN());
        assertFalse(bridge.isProxyApp());
    }

    // 저장 / 읽기 / 지우기 / 모두 지우기
    @Test
    public void savedListsSaveLoadAndDelete() {
        bridge.saveCategoryList("cafe", new String[]{"1001", "1002"});
        bridge.saveCategoryList("food", new String[]{"2001"});
        // Ids come back as a JSON array; loadCategoryListAll nests one array per saved key, in
        // save order.
        assertEquals("[\"1001\",\"1002\"]", bridge.loadCategoryList("cafe"));
        assertEquals("[[\"1001\",\"1002\"],[\"2001\"]]", bridge.loadCategoryListAll());
        bridge.removeCategoryKeyList();
        // After removeCategoryKeyList, the key list reads as the empty string while the all-list
        // returns null, so callers must handle both forms of empty.
        assertEquals("", bridge.loadCategoryKeyList());
        assertNull(bridge.loadCategoryListAll());

        bridge.saveInterestList("서울 종로구 세종대로 172", "37.5716", "126.9769", "Y");
        bridge.saveInterestList("서울 중구 세종대로 110", "37.5663", "126.9779", "Y");
        bridge.deleteInterestList("서울 종로구 세종대로 172");
        JsonArray interest = JsonParser.parseString(bridge.loadInterestList()).getAsJsonArray();
        assertEquals(1, interest.size());
        assertEquals("37.5663", interest.get(0).getAsJsonObject().get("latitude").getAsString());
        bridge.saveSearchInterestList("서울 중구 명동10길 29", "37.5625", "126.9857", "Y");
        bridge.deleteSearchInterestList("서울 중구 명동10길 29");
        // The search-interest list reads "[]" once its last entry is deleted, whereas
        // deleteSearchList below empties the word list to "".
        assertEquals("[]", bridge.loadSearchInterestList());

        bridge.saveSearchList("카페");
        bridge.saveSearchList("약국");
        bridge.deleteSearch("카페");
        assertEquals("[\"약국\"]", bridge.loadSearchList());
        bridge.deleteSearchList();
        assertEquals("", bridge.loadSearchList());
        bridge.saveCommonSearchList("병원");
        bridge.saveCommonSearchList("음식점");
        bridge.deleteCommonSearch("병원");
        assertEquals("[\"음식점\"]", bridge.loadCommonSearchList());
        bridge.deleteCommonSearchList();
        assertEquals("", bridge.loadCommonSearchList());
    }

    // 규칙: 같은 항목은 한 번만 (관심매장은 표시만 바뀜), 목록은 최근 18개
    @Test
    public void savedListsHoldNoDuplicatesAndTheNewest18() {
        bridge.saveCategoryList("cafe", new String[]{"1001"});
        // A second save under the same key replaces its ids: the key appears once and holds only
        // 1003.
        bridge.saveCategoryList("cafe", new String[]{"1003"});
        assertEquals("[\"cafe\"]", bridge.loadCategoryKeyList());
        assertEquals("[[\"1003\"]]", bridge.loadCategoryListAll());

        // Nineteen distinct saves per list is one over the cap, so entry 0 is evicted and
        // addr1..addr18 and word1..word18 remain.
        for (int n = 0; n < 19; n++) {
            bridge.saveInterestList("addr" + n, "37.5", "127.0", "Y");
            bridge.saveSearchInterestList("addr" + n, "37.5", "127.0", "Y");
            bridge.saveSearchList("word" + n);
            bridge.saveCommonSearchList("word" + n);
        }
        // Re-saving the newest entry must not add a duplicate: the count stays 18, and for the
        // interest lists only interestYN changes to "N".
        bridge.saveInterestList("addr18", "37.5", "127.0", "N");
        bridge.saveSearchInterestList("addr18", "37.5", "127.0", "N");
        bridge.saveSearchList("word18");
        bridge.saveCommonSearchList("word18");

        for (String list : new String[]{bridge.loadInterestList(), bridge.loadSearchInterestList()}) {
            JsonArray a = JsonParser.parseString(list).getAsJsonArray();
            assertEquals(18, a.size());
            // Index 0 is the oldest surviving entry, and index 17 the newest.
            assertEquals("addr1", a.get(0).getAsJsonObject().get("address").getAsString());
            assertEquals("addr18", a.get(17).getAsJsonObject().get("address").getAsString());
            assertEquals("N", a.get(17).getAsJsonObject().get("interestYN").getAsString());
        }
        for (String list : new String[]{bridge.loadSearchList(), bridge.loadCommonSearchList()}) {
            JsonArray a = JsonParser.parseString(list).getAsJsonArray();
            assertEquals(18, a.size());
            assertEquals("word1", a.get(0).getAsString());
            assertEquals("word18", a.get(17).getAsString());
        }
    }

    // 현재 위치, UTM-K 변환 (GeoTrans), GPS 상태와 GPS 안내 팝업
    @Test
    public void locationUtmkAndGps() {
        // Returns the fix set in setUp as decimal strings.
        JsonObject here = json(bridge.getCurrentLocation());
        assertEquals("37.5663", here.get("latitude").getAsString());
        assertEquals("126.9779", here.get("longitude").getAsString());
        // 시청 (37.566644, 126.978417) -> UTM-K x 953938.08, y 1952047.85 ("latitude" 가 y)
        JsonObject cityHall = json(bridge.getWGSTOUTMK("37.566644", "126.978417"));
        assertEquals(1952047.85, cityHall.get("latitude").getAsDouble(), 0.05);
        assertEquals(953938.08, cityHall.get("longitude").getAsDouble(), 0.05);
        // 현재 위치는 시청에서 남으로 약 38m, 서로 약 46m
        JsonObject utmk = json(bridge.getCurrentLocationUTMK());
        assertEquals(1952047.85 - 38.2, utmk.get("latitude").getAsDouble(), 1.0);
        assertEquals(953938.08 - 45.6, utmk.get("longitude").getAsDouble(), 1.0);

        assertTrue(bridge.getGpsOnOff());
        // Disabling the GPS provider on the shadow flips getGpsOnOff, so it reads the provider
        // state on each call.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(bridge.getGpsOnOff());
        bridge.GpsWarningPopup("GPS", "위치 서비스를 켜 주세요");
        assertEquals("위치 서비스를 켜 주세요", dialogText());
        // The popup's move button must start the location-source settings screen.
        dialog().findViewById(R.id.move_btn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    // 하위 페이지를 열고 (화면과 URL), 닫고 (closeAndRun), 백키
    @Test
    @SuppressWarnings("unchecked")
    public void subPagesOpenAndClose() throws Exception {
        String base = StandIn.SERVER.baseUrl();
        bridge.goNewActivity(base + "/search/1001", "javascript:init()");
        // goNewActivity pushes topWebPageFragment and loads the given URL in it.
        assertTrue(shown() instanceof topWebPageFragment);
        assertEquals(base + "/search/1001", shadowOf(web(shown())).getLastLoadedUrl());
        // 페이지 시작과 끝: 진행 표시를 켰다 끄고, 끝나면 initFunction 을 한 번 실행한다
        WebView top = web(shown());
        View spinner = shown().getView().findViewById(R.id.progressBar);
        // Robolectric's WebView renders nothing, so the client's start and finish callbacks are
        // invoked by hand, with an idle after each because the spinner change is posted.
        shadowOf(top).getWebViewClient().onPageStarted(top, base + "/search/1001", null);
        idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(top).getWebViewClient().onPageFinished(top, base + "/search/1001");
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        // On finish, the init function is loaded as a javascript: URL and so becomes the last
        // loaded URL.
        assertEquals("javascript:init()", shadowOf(top).getLastLoadedUrl());

        // Called off the main thread the way a page calls it: the sub-page closes back to the
        // search view, which then runs the callback.
        fromPageThread(() -> bridge.closeActivity("javascript:afterClose()"));
        assertTrue(shown() instanceof webviewFragment);
        assertEquals("javascript:afterClose()", shadowOf(((webviewFragment) shown()).mWebView).getLastLoadedUrl());

        // The argument is URL-encoded and the page must load the decoded URL with its Korean query
        // restored.
        bridge.goNewActivityEncodeURI(URLEncoder.encode(base + "/search/2001?q=칼국수", "utf-8"), null);
        assertEquals(base + "/search/2001?q=칼국수", shadowOf(web(shown())).getLastLoadedUrl());

        // Pairs each numbered page opener with the fragment class it must show; each call stacks a
        // new fragment over the previous one.
        Object[][] pages = {
                {(BiConsumer<String, String>) bridge::goThirdActivity, thirdWebPageFragment.class},
                {(BiConsumer<String, String>) bridge::goFourActivity, fourWebPageFragment.class},
                {(BiConsumer<String, String>) bridge::goFiveActivity, fiveWebPageFragment.class},
                {(BiConsumer<String, String>) bridge::goSixActivity, sixWebPageFragment.class},
                {(BiConsumer<String, String>) bridge::goSevenActivity, sevenWebPageFragment.class},
                {(BiConsumer<String, String>) bridge::goEightActivity, eightWebPageFragment.class},
                {(BiConsumer<String, String>) bridge::goNineActivity, nineWebPageFragment.class},
                {(BiConsumer<String, String>) bridge::goTenActivity, tenWebPageFragment.class}};
        for (Object[] p : pages) {
            // Naming the URL after the class makes every page's URL unique, so the loaded-URL
            // check tells them apart.
            String url = base + "/search/" + ((Class<?>) p[1]).getSimpleName();
            ((BiConsumer<String, String>) p[0]).accept(url, null);
            assertEquals(p[1], shown().getClass());
            assertEquals(url, shadowOf(web(shown())).getLastLoadedUrl());
        }
        // The back key pops only the top page, revealing nineWebPageFragment.
        bridge.sendBackKeyEvent();
        assertEquals(nineWebPageFragment.class, shown().getClass());
        // Here closeApp also pops just one level, to eightWebPageFragment, rather than finishing
        // the activity.
        bridge.closeApp();
        assertEquals(eightWebPageFragment.class, shown().getClass());
    }

    // 검색 결과와 상세 페이지 (두 형태씩), 대역 서버의 페이지
    @Test
    public void topAndDetailPagesFromServer() {
        String[] sel = {"서울 중구 세종대로 110", "시청앞 카페"};
        // Argument order is keyword, longitude, latitude and then two ids; the server builds the
        // result page from them.
        bridge.showTopPage("카페", "126.9779", "37.5663", "sr1", "r1");
        String html = nextPage();
        assertTrue(html.contains("'카페' 검색 결과") && html.contains("강남 커피하우스"));
        // The result page must embed the same arguments in the same order so its detail links can
        // pass them on.
        assertTrue(html.contains("'카페','126.9779','37.5663','sr1','r1')")); // 상세 페이지로 넘길 값
        // The seven-argument form takes the sel array as well; the detail page is fetched for id
        // 1001.
        bridge.showDetailPage("1001", "카페", "126.9779", "37.5663", "sr1", "r1", sel);
        assertTrue(nextPage().contains("<h2 id=\"name\">광화문 커피</h2>"));

        // popBackStack is asynchronous; shown() idles so the pop is committed before the check.
        activity.getFragmentManager().popBackStack();
        assertTrue(shown() instanceof webviewFragment);
        bridge.showDetailPage("3001", "약국", "126.9779", "37.5663", "sr1", "r1");
        assertTrue(nextPage().contains("<h2 id=\"name\">서울역 약국</h2>"));
        bridge.showTopPage("약국", "126.9779", "37.5663", "sr1", "r1", sel);
        html = nextPage();
        // A pharmacy result page must not contain the cafe from the earlier page, so the page
        // follows the keyword.
        assertTrue(html.contains("을지로 약국") && !html.contains("광화문 커피"));
        assertTrue(html.contains("'약국','126.9779','37.5663','sr1','r1')"));

        // 검색뷰에서 필터와 함께 처음 여는 결과 페이지도 값을 제자리에
        activity.getFragmentManager().popBackStack();
        assertTrue(shown() instanceof webviewFragment);
        // This request repeats the previous one and returns identical HTML, so without clearing
        // lastPage nextPage would reject it and time out.
        lastPage = null;
        bridge.showTopPage("약국", "126.9779", "37.5663", "sr1", "r1", sel);
        html = nextPage();
        assertTrue(html.contains("을지로 약국") && html.contains("'약국','126.9779','37.5663','sr1','r1')"));
    }

    // 전화와 길안내 (tel:, intent://, market://, navi, daummaps, 다음맵, U+내비)
    @Test
    public void callsAndRoutesStartTheirApps() {
        // 처음 전화할 때 권한이 없으면 설정 안내가 아니라 권한을 묻는다
        bridge.phoneCall("027201001");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.phoneCall("027201001");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:027201001", call.getDataString());
        assertTrue(activity.getRecallOEMAddress());
        // A tel: URL through loadUrl also dials; idle then lets the call-event service start,
        // whose query list carries the current POI id 1002 at index 1.
        bridge.loadUrl("tel:027201002", "com.fensatra.oemsearch");
        assertEquals("tel:027201002", started().getDataString());
        idle();
        Intent event = shadowOf(activity).getNextStartedService();
        assertEquals("com.fensatra.oemsearch.HA_CALL_EVENT_SEND", event.getAction());
        assertEquals("1002", event.getStringArrayListExtra("query").get(1));

        String place = "intent://place?id=1001#Intent;scheme=kakaomap;package=" + DAUM + ";end";
        bridge.loadUrl(place);
        assertEquals("market://details?id=" + DAUM, started().getDataString());
        bridge.loadUrl("market://details?id=" + DAUM);
        assertEquals("market://details?id=" + DAUM, started().getDataString());
        install(DAUM);
        bridge.loadUrl(place);
        Intent map = started();
        assertEquals(DAUM, map.getPackage());
        assertEquals("kakaomap://place?id=1001", map.getDataString());
        assertTrue(map.hasCategory(Intent.CATEGORY_BROWSABLE));
        // 출발지 (sp) 는 폰의 현재 위치
        bridge.loadUrl("intent://scan/#Intent;package=" + DAUM + ";scheme=daummaps://route?ep=37.5716,126.9769&by=CAR;end", DAUM);
        // The given route has only ep, and the bridge inserts sp from the phone's fix ahead of it;
        // goDaumMap must build the same route from a name and coordinates.
        assertTrue(started().getDataString().startsWith("daummaps://route?sp=37.5663,126.9779&ep=37.5716,126.9769&by=CAR"));
        bridge.goDaumMap("광화문 커피", 37.5716, 126.9769);
        assertTrue(started().getDataString().startsWith("daummaps://route?sp=37.5663,126.9779&ep=37.5716,126.9769&by=CAR"));

        String navi = "intent://navi?method=route&end=(126.9769,37.5716,광화문 커피)#Intent;package=" + NAVI + ";end";
        // Before install, navigation falls back to the market; after install, both loadUrl and
        // goUNavi reach the app by broadcast rather than by activity.
        bridge.loadUrl(navi);
        assertEquals("market://details?id=" + NAVI, started().getDataString());
        install(NAVI);
        bridge.loadUrl(navi);
        bridge.goUNavi("광화문 커피", 37.5716, 126.9769);
        for (Intent route : shadowOf(app).getBroadcastIntents()) {
            if (WebviewBridge.NAVI_EXTERNAL_ACTION.equals(route.getAction())) {
                assertEquals(NAVI, route.getPackage());
                // The extra holds four doubles: the phone's latitude and longitude, then the
                // destination's latitude and longitude.
                assertArrayEquals(new double[]{37.5663, 126.9779, 37.5716, 126.9769},
                        route.getDoubleArrayExtra(WebviewBridge.NAVI_EXTERNAL_EXTRA_VALUE), 1e-9);
                assertEquals("광화문 커피", route.getStringExtra(WebviewBridge.NAVI_EXTERNAL_EXTRA_ADD_VALUE_2));
            }
        }
        // Exactly two route broadcasts, one per call after install; the market fallback sent none.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(b -> WebviewBridge.NAVI_EXTERNAL_ACTION.equals(b.getAction())).count());
    }

    // 공유, 외부 브라우저, 설치 확인, 연락처 저장, 앱 종료
    @Test
    public void shareContactAndTerminate() {
        bridge.shareStore("광화문 커피 02-720-1001");
        Intent sms = started();
        // shareStore opens the SMS composer by MIME type, with the text in sms_body.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("광화문 커피 02-720-1001", sms.getStringExtra("sms_body"));

        // 공유 선택창: NFC 는 빼고 텍스트를 받는 앱만
        for (String pkg : new String[]{"com.android.nfc", "com.example.talk"}) {
            ComponentName c = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                f.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
        bridge.shareText("광화문 커피");
        bridge.shareSns("시청앞 카페", "");
        // getNextStartedActivity returns the most recent start first, so shareSns's chooser is
        // read before shareText's.
        for (String text : new String[]{"시청앞 카페", "광화문 커피"}) { // 나중에 띄운 것부터
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.example.talk", target.getPackage());
            assertEquals(text, target.getStringExtra(Intent.EXTRA_TEXT));
            // The NFC target is excluded while the chooser still gets an empty
            // EXTRA_INITIAL_INTENTS array, not null.
            assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        }

        bridge.loadExternalUrl("https://www.example.com/event");
        assertEquals("https://www.example.com/event", started().getDataString());
        // installedAppCheck sees packages registered through the shadow PackageManager.
        assertTrue(bridge.installedAppCheck("com.example.talk"));
        assertFalse(bridge.installedAppCheck("com.example.none"));

        assertTrue(bridge.saveContact("광화문 커피", "027201001", "서울", "세종대로 172"));
        Intent contact = started();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("광화문 커피", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("027201001", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The fourth argument becomes the postal field; the third is not checked.
        assertEquals("세종대로 172", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));

        bridge.terminateApp();
        // terminateApp starts an activity in the contacts package and finishes MainActivity.
        assertEquals("com.android.contacts", started().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    // 클립보드, 토스트, 로딩바
    @Test
    public void clipboardToastAndProgress() {
        bridge.saveClipboard("02-720-1001", "복사했습니다");
        // Clipboard and toast are set by posted work, so idle first.
        idle();
        ClipboardManager clip = app.getSystemService(ClipboardManager.class);
        assertEquals("02-720-1001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("복사했습니다", ShadowToast.getTextOfLatestToast());
        bridge.showToast("안내");
        assertEquals("안내", ShadowToast.getTextOfLatestToast());
        // The progress bar toggled here is the activity-level progressBarMain, not a fragment's;
        // each change is posted, so idle before checking.
        bridge.showProgressBar();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarMain).getVisibility());
        bridge.hideProgressBar();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarMain).getVisibility());
    }

    // 규칙: 페이지가 연 새 창은 https 에 http 내용을 섞지 않고, 위치는 앱의 페이지에만 준다
    @Test
    public void pageWindowAndLocation() {
        WebView web = ((webviewFragment) shown()).mWebView;
        CommonWebviewChromeClient chrome = (CommonWebviewChromeClient) shadowOf(web).getWebChromeClient();
        // A Message carrying a WebViewTransport, as the WebView passes to onCreateWindow;
        // returning true means the client put its new window into the transport.
        Message open = new Handler(Looper.getMainLooper()).obtainMessage();
        open.obj = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, open));
        WebView window = ((WebView.WebViewTransport) open.obj).getWebView();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, window.getSettings().getMixedContentMode());

        // Each slot records the allow flag its callback receives: the first two origins are
        // granted and the third refused.
        boolean[] granted = new boolean[3];
        chrome.onGeolocationPermissionsShowPrompt("https://poi.contact.example/", (o, allow, retain) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt(StandIn.SERVER.baseUrl() + "/", (o, allow, retain) -> granted[1] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://ads.example/", (o, allow, retain) -> granted[2] = allow);
        assertArrayEquals(new boolean[]{true, true, false}, granted);
    }

    // 카테고리 안내, 연락처 상세, 버튼 하나 팝업, 긴급 팝업 (9999: 서비스 해지)
    @Test
    public void popupsFromThePage() {
        bridge.goNewActivity(StandIn.SERVER.baseUrl() + "/search/1001", null);
        Fragment top = shown();
        // The sub-page has its own bridge instance on its web view, so callbacks from these popups
        // load into that page.
        WebviewBridge page = (WebviewBridge) shadowOf(web(top)).getJavascriptInterface("HA_NativeIF");
        assertEquals("N", page.categoryEntryCheck("cafe"));
        page.categoryEntryPopup("cafe");
        // The checkbox marks the category as seen; after OK, categoryEntryCheck for the same key
        // flips from "N" to "Y".
        dialog().findViewById(R.id.checkboxLayout).performClick(); // 다시 보지 않기
        dialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("Y", page.categoryEntryCheck("cafe"));

        page.showContactDetailPopup("javascript:requestDetail()");
        // The move button must load the given javascript: URL into the sub-page's web view.
        dialog().findViewById(R.id.move_btn).performClick();
        idle();
        assertEquals("javascript:requestDetail()", shadowOf(web(top)).getLastLoadedUrl());

        // "back" as the action makes OK close the sub-page, returning to the search view.
        page.oneBtnPopup("페이지가 없습니다", "확인", "back");
        idle();
        assertEquals("페이지가 없습니다", dialogText());
        dialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(shown() instanceof webviewFragment);

        // The two-argument form only shows the message; the form with code 9999 also runs the
        // teardown checked below.
        bridge.emergencyPopup("세션이 만료되었습니다", "닫기");
        assertEquals("세션이 만료되었습니다", dialogText());
        bridge.emergencyPopup("서비스가 해지되었습니다", "닫기", 9999);
        assertEquals("서비스가 해지되었습니다", dialogText());
        assertTrue(StandIn.waitFor(() -> StandIn.SERVER.cancellations.contains(CTN)
                && PreferenceUtil.getStringSharedPreference(app, "CTN").isEmpty()));
        // serveraddress must survive the teardown's wipe and keep the server's base URL.
        assertEquals(StandIn.SERVER.baseUrl(), PreferenceUtil.getStringNoEncodingSharedPreference(app, "serveraddress"));
        // Only the newest broadcast is read, so the result broadcast must be the last one sent.
        Intent result = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(MainActivity.ACTION_HA_STATISTIC_CLIENT_RESULT, result.getAction());
        assertFalse(result.getBooleanExtra("status", true));
        // Pressing OK on the 9999 popup must finish the activity.
        dialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * HTML of the page most recently returned by nextPage; compared against so a later wait needs
     * new content.
     */
    private String lastPage;

    // 결과/상세 화면이 서버에서 새 페이지를 받을 때까지 기다린다.
    private String nextPage() {
        // shown() idles first, so the fragment opened by the last bridge call is the one checked.
        Fragment f = shown();
        assertTrue(f instanceof twoLevelWebPageFragment);
        WebView w = ((twoLevelWebPageFragment) f).mWebView;
        // Waits until this web view holds data that differs from lastPage, so stale HTML from an
        // earlier page never passes as the new one.
        assertTrue(StandIn.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null
                && !shadowOf(w).getLastLoadDataWithBaseURL().data.equals(lastPage)));
        lastPage = shadowOf(w).getLastLoadDataWithBaseURL().data;
        return lastPage;
    }
}
