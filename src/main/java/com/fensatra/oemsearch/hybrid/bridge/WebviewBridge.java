/*
 * Exposes native Android features to JavaScript running in a WebView. Each @JavascriptInterface
 * method can be called from page script, and it reads or writes shared preferences, builds a JSON
 * string, launches an intent, or forwards to the hosting MainActivity. Most methods cast the
 * stored Context to MainActivity, so the bridge has to be built with that activity. The category,
 * interest and search lists are stored in preferences as Gson JSON arrays; each call reads the
 * whole array, changes it in memory and writes it back, and the interest and search lists keep at
 * most 18 entries by dropping the oldest. URL handlers turn launch strings into intents, check
 * that the target package has a launch intent, and otherwise open a store page, while many
 * failures are caught and printed so the page sees null, a default value or no effect.
 */
package com.fensatra.oemsearch.hybrid.bridge;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fensatra.oemsearch.MainActivity;
import com.fensatra.oemsearch.api.RequestHeader;
import com.fensatra.oemsearch.hybrid.listener.OnBridgeListener;
import com.fensatra.oemsearch.util.DeviceUtil;
import com.fensatra.oemsearch.util.GeoPoint;
import com.fensatra.oemsearch.util.GeoTrans;
import com.fensatra.oemsearch.util.IntentUtil;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description : App에서 WebView로의 화면처리 요청과 WebView에서 App으로의 다양한 기능 요청 및 전체 실행을 위한
 *              인터페이스
 */

public class WebviewBridge {
    public static final String TAG = "web";

    /**
     * Supplies the current location as a string array read at indexes 0 and 1. The two location
     * getters catch any exception from this call and fall back to a fixed default pair, while
     * callArrayTest calls it without a guard.
     */
    private OnBridgeListener mListener;
    /**
     * Created on the first showToast call and reused afterwards, so a later message replaces the
     * text of the same Toast instead of making another one.
     */
    private Toast mToast = null;

    /**
     * Used for preferences, package queries and activity launches. Most bridge methods cast it to
     * MainActivity, so with any other Context those calls throw ClassCastException, which is
     * caught only in methods that catch Exception.
     */
    private Context mContext;
    private WebView mWebView;

    /**
     * Package that receives the route broadcast from sendBroadcastRoute. loadUrl checks for its
     * launch intent before sending and opens its store page when there is none.
     */
    public static final String UPLUS_NAVI_PACKAGE = "com.lguplus.navi";

    /**
     * Action and extra keys of the broadcast built in sendBroadcastRoute. KIND carries a fixed
     * tag, VALUE carries the four route doubles, and ADD_VALUE_1 and ADD_VALUE_2 carry the start
     * and end names.
     */
    public static final String NAVI_EXTERNAL_ACTION = "com.lguplus.navi.action.NAVI_EXTERNAL_SERVICE";
    public static final String NAVI_EXTERNAL_EXTRA_KIND = "com.lguplus.navi.extra.NAVI_EXTRA_KIND";
    public static final String NAVI_EXTERNAL_EXTRA_VALUE = "com.lguplus.navi.extra.NAVI_EXTRA_VALUE";
    public static final String NAVI_EXTERNAL_EXTRA_ADD_VALUE_1 = "com.lguplus.navi.extra.NAVI_EXTRA_ADD_VALUE_1";
    public static final String NAVI_EXTERNAL_EXTRA_ADD_VALUE_2 = "com.lguplus.navi.extra.NAVI_EXTRA_ADD_VALUE_2";

    /**
     * Only stores the references and validates nothing. A null context is tolerated by the methods
     * that test mContext but makes the others throw.
     */
    public WebviewBridge(Context context, WebView webView, OnBridgeListener listener) {
        mContext = context;
        mWebView = webView;
        mListener = listener;
    }

    /**
     * 앱 패키지명 리턴
     * 
     * @return app package 명
     */
    @JavascriptInterface
    public String getAppPackageName() {
        // Falls back to a fixed package string when no context was supplied, so the page always
        // receives a non-null name.
        if (mContext != null)
            return mContext.getPackageName();

        return "com.fensatra.oemsearch";
    }

    /**
     * App의 버전정보 리턴
     * 
     * @return String(ver)
     */
    @JavascriptInterface
    public String getAppVersion() {
        String ver = null;
        PackageManager manager;
        // versionName is read from the PackageInfo of this app's own package; on
        // NameNotFoundException the page receives null.
        try {
            manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            ver = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ver;

    }

    /**
     * 헤더 값 리턴
     * 
     * @return 헤더 정보 json, 실패 시 null
     */

    @JavascriptInterface
    public String getHeaderInfo() {
        String json = null;

        // Any exception while assembling the header, including a ClassCastException when mContext
        // is not MainActivity, is swallowed and the page receives null.
        try {
            Logger.d("getHeaderInfo");
            RequestHeader mHeader = new RequestHeader();
            // Token, hash and app key are read with the no-encoding getter, while seq_member and
            // CTN below use the regular getter.
            mHeader.Authorization = PreferenceUtil.getStringNoEncodingSharedPreference(mContext, "token");
            mHeader.hash = PreferenceUtil.getStringNoEncodingSharedPreference(mContext, "CTN_IMSI_HASH");
            mHeader.appkey = PreferenceUtil.getStringNoEncodingSharedPreference(mContext, "appkey");
            // The header version is a fixed literal, separate from ha_ver below, which comes from
            // the activity at run time.
            mHeader.ver = "1.2.1";

            mHeader.model = DeviceUtil.getModel();
            mHeader.device_type = "MOBILE";
            // No separator is inserted, so a release string of "10" yields "Android10".
            mHeader.os_info = "Android" + DeviceUtil.getRelease();
            mHeader.nw_info = DeviceUtil.checkNetworkType(mContext);
            mHeader.com_info = "LGU";
            mHeader.ha_ver = ((MainActivity) mContext).getAppVersion();
            mHeader.seq_member = PreferenceUtil.getStringSharedPreference(mContext, "seq_member");
            mHeader.ctn = PreferenceUtil.getStringSharedPreference(mContext, "CTN");

            mHeader.Client_Type = "WEB";

            Gson gson = new Gson();
            // Serializing against RequestHeader.class writes that class's declared fields. Gson
            // leaves out null fields by default, so a preference value that is absent simply does
            // not appear in the JSON.
            json = gson.toJson(mHeader, RequestHeader.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 카테고리 리스트를 저장하고, 카테고리 키 목록에 없는 키면 목록 끝에 추가한다.
     * 
     * @param category 카테고리 키
     * @param categoryList 저장할 카테고리 리스트
     */
    @JavascriptInterface
    public void saveCategoryList(String category, String[] categoryList) {
        // Shared key under which the JSON array of every registered category name is stored.
        // loadCategoryListAll and the key-list methods use the same literal.
        final String categoryKey = "category_key";

        Gson gson = new Gson();
        ArrayList<String> keyList = new ArrayList<String>();

        // Arrays.asList throws NullPointerException for a null array, so a null categoryList
        // aborts the call before anything is saved.
        ArrayList<String> saveList = new ArrayList<String>(Arrays.asList(categoryList));
        String strCategoryList = gson.toJson(saveList);
        // The list is saved before the key list is checked. A call with an already registered
        // category therefore still overwrites that category's stored list.
        PreferenceUtil.setStringSharedPreference(mContext, category, strCategoryList);

        String getKeyList = PreferenceUtil.getStringSharedPreference(mContext, categoryKey);
        String strKeyList;

        // Null means the key was never written. removeCategoryKeyList stores an empty string
        // instead, and that case takes the else branch.
        if (getKeyList == null) {
            // 키 목록이 없으면 신규생성
            keyList = new ArrayList<String>();
            keyList.add(0, category);
            strKeyList = gson.toJson(keyList);
        } else {
            // Gson returns null for an empty string. This is how a key list cleared by
            // removeCategoryKeyList reaches the branch that starts a fresh one-element list.
            String[] getKeys = gson.fromJson(getKeyList, String[].class);
            if (getKeys != null) {
                // 이미 등록된 키면 키 목록은 그대로 둔다
                for (int loop = 0; loop < getKeys.length; loop++) {
                    if (getKeys[loop].equals(category)) {
                        return;
                    }
                }
                keyList.addAll(Arrays.asList(getKeys));
                keyList.add(keyList.size(), category);
            } else {
                keyList.add(0, category);
            }
            strKeyList = gson.toJson(keyList);
        }

        PreferenceUtil.setStringSharedPreference(mContext, categoryKey, strKeyList);
    }

    /**
     * 카테고리 리스트 반환
     * 
     * @param category 카테고리 키
     * @return 저장된 카테고리 리스트
     */
    @JavascriptInterface
    public String loadCategoryList(String category) {
        return PreferenceUtil.getStringSharedPreference(mContext, category);
    }

    /**
     * 키 목록에 있는 모든 카테고리 리스트를 하나의 json 배열로 묶어 반환
     * 
     * @return 전체 카테고리 리스트, 키 목록이 없으면 null
     */
    @JavascriptInterface
    public String loadCategoryListAll() {
        final String categoryKey = "category_key";

        Gson gson = new Gson();
        StringBuffer allList = new StringBuffer("[");

        String getKeyList = PreferenceUtil.getStringSharedPreference(mContext, categoryKey);
        // An empty string, as left by removeCategoryKeyList, counts as no key list, so the page
        // receives null rather than "[]".
        if (getKeyList == null || getKeyList.isEmpty()) {
            return null;
        }

        // Each key's stored value is appended as it is, so the result is an array of arrays. For
        // example, keys ["a","b"] with a holding ["x"] and b holding ["y","z"] produce
        // [["x"],["y","z"]].
        String[] getKeys = gson.fromJson(getKeyList, String[].class);
        for (int loop = 0; loop < getKeys.length; loop++) {
            // If the getter yields null for a key, StringBuffer appends the text null, which is
            // still a valid JSON element in the outer array.
            String categoryListJson = PreferenceUtil.getStringSharedPreference(mContext, getKeys[loop]);
            allList.append(categoryListJson);
            // Commas go only between elements and never after the last one, which keeps the array
            // well-formed for the page.
            if (loop != getKeys.length - 1) {
                allList.append(",");
            }
        }
        allList.append("]");

        return allList.toString();
    }

    /**
     * 카테고리 키 목록 반환
     * 
     * @return 키 목록, 없으면 빈 문자열
     */
    @JavascriptInterface
    public String loadCategoryKeyList() {
        String returnStr = "";
        try {
            returnStr = PreferenceUtil.getStringSharedPreference(mContext, "category_key");
            // A missing key becomes "", so the page never receives null. An empty string also
            // comes back after removeCategoryKeyList.
            if (returnStr == null) {
                returnStr = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnStr = "";
        }
        return returnStr;
    }

    /**
     * 카테고리 키 목록 삭제
     */
    @JavascriptInterface
    public void removeCategoryKeyList() {
        // Writes an empty string instead of deleting the key. The per-category lists stay stored,
        // but loadCategoryListAll then returns null and the next saveCategoryList starts a new key
        // list.
        PreferenceUtil.setStringSharedPreference(mContext, "category_key", "");
    }

    /**
     * toast 메시지 출력.
     * 
     * @param msg 출력할 메시지
     */
    @JavascriptInterface
    public void showToast(final String msg) {

        if (mContext != null) {
            // The first call creates the Toast with this message. Later calls only change its text
            // and show it again.
            if (mToast == null)
                mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            else
                mToast.setText(msg);

            mToast.show();
        }
    }

    /**
     * 전달받은 문자열을 클립보드에 저장한다.
     * 
     * @param saveStr 클립보드에 저장할 문자열
     * @param notiMsg 클립보드에 저장된 내용을 알려주기 위해 사용자에게 보여줄 텍스트
     */
    @JavascriptInterface
    public void saveClipboard(final String saveStr, final String notiMsg) {

        if (mContext != null) {
            StringUtil.setClipboard(mContext, saveStr, notiMsg);
        }
    }

    /**
     * 입력한 번호로 전화를 건다.
     * 
     * @param callNubmer 전화번호
     */
    @JavascriptInterface
    public void phoneCall(final String callNubmer) {

        // The activity's recall flag is set before IntentUtil fires the call intent. A context
        // that is not MainActivity throws ClassCastException here, and nothing catches it.
        if (mContext != null) {

            ((MainActivity) mContext).setRecallOEMAddress(true);
            IntentUtil.actionCallIntentScheme(mContext, callNubmer);
        }
    }

    /**
     * 화상전화 요청. 현재는 아무 동작도 하지 않는다.
     * 
     * @param callNubmer 전화번호
     */
    @JavascriptInterface
    public void videophoneCall(final String callNubmer) {
        if (mContext != null) {
        }
    }

    /**
     * 전화를 받은 상대 폰으로 매장 정보를 전송한다.
     * 
     * @param shareContent 텍스트 내용
     */
    @JavascriptInterface
    public void shareStore(final String shareContent) {
        if (mContext != null) {
            IntentUtil.actionSandSmsIntentScheme(mContext, shareContent);
        }
    }

    /**
     * 다음맵 길안내를 요청한다.
     * 
     * @param distinationName 목적지명
     * @param latitude 목적지 위도
     * @param longitude 목적지 경도
     */
    @JavascriptInterface
    public void goDaumMap(final String distinationName, final double latitude, final double longitude) {
        if (mContext != null) {
            String[] location = null;

            // The start point comes from the activity. A NullPointerException inside that call and
            // a null result both end up with the same fixed default coordinate pair.
            try {
                location = ((MainActivity) mContext).getCurrentLocation();
            } catch (NullPointerException e) {
                e.printStackTrace();
                String lat = "37.566644";
                String lng = "126.978417";
                location = new String[2];
                location[0] = lat;
                location[1] = lng;
            }

            if (location == null) {
                String lat = "37.566644";
                String lng = "126.978417";
                location = new String[2];
                location[0] = lat;
                location[1] = lng;
            }

            if (location != null) {
                try {
                    // The start pair fills sp and the method's latitude and longitude fill ep,
                    // joined by commas. For example, location {"37.5","127.0"} with target 37.4,
                    // 127.1 gives sp=37.5,127.0&ep=37.4,127.1 followed by by=CAR.
                    String url = "intent://scan/#Intent;package=net.daum.android.map;scheme=daummaps://route?sp="
                            + location[0] + "," + location[1] + "&ep=" + latitude + "," + longitude + "&by=CAR;end";
                    // URI_INTENT_SCHEME parsing takes the package and scheme from the #Intent
                    // fragment, so intent.getPackage() below is the package named in the string.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // 패키지에 맞는 실행 가능한 앱이 있는지 확인한다. (설치 여부 체크)
                    Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(
                            intent.getPackage());

                    // A null launch intent means the package has no launchable activity, and its
                    // store page opens instead. The same store fallback covers an
                    // ActivityNotFoundException when the route intent itself cannot be resolved.
                    if (existPackage != null) {
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + intent.getPackage()));
                            mContext.startActivity(marketLaunch);
                        }
                    }
                    else {
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + intent.getPackage()));
                        mContext.startActivity(marketLaunch);
                    }

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * U Navi 길안내를 요청한다.
     * 
     * @param distinationName 목적지명
     * @param latitude 목적지 위도
     * @param longitude 목적지 경도
     */
    @JavascriptInterface
    public void goUNavi(final String distinationName, final double latitude, final double longitude) {

        if (mContext != null) {

            try {
                // The route is broadcast only when the target package has a launch intent;
                // otherwise its store page opens. A null location array, an unparsable coordinate
                // string or a failed launch is caught and printed.
                Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(
                        "com.lguplus.navi");

                if (existPackage != null) {
                    String[] start = ((MainActivity) mContext).getCurrentLocation();
                    // The start values are passed in getCurrentLocation's order, index 0 then
                    // index 1, followed by the method's latitude and longitude. The start name is
                    // null.
                    sendBroadcastRoute(mContext, Double.valueOf(start[0]), Double.valueOf(start[1]), null,
                            latitude, longitude, distinationName);
                } else {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lguplus.navi"));
                    mContext.startActivity(marketLaunch);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 매장정보 수정 요청. 현재는 아무 동작도 하지 않는다.
     * 
     * @param storeInfo 수정할 매장정보
     */
    @JavascriptInterface
    public void storeInfoUpdateRequest(final String storeInfo) {
        if (mContext != null) {
        }
    }

    /**
     * 외부 연동 호출. 현재는 아무 동작도 하지 않는다.
     * 
     * @param isPost post 여부
     * @param url 요청 url
     * @param params 요청 파라미터
     */
    @JavascriptInterface
    public void externalInterlockCall(final boolean isPost, final String url, final String params) {
        if (mContext != null) {
        }
    }

    /**
     * 입력한 패키지가 설치되어 있는지
     * 
     * @param packageNm 패키지명
     * @return 설치여부 T/F
     */
    @JavascriptInterface
    public boolean installedAppCheck(String packageNm) {
        if (mContext != null) {
            return IntentUtil.isInstalledApplication(mContext, packageNm);
        }

        // Without a context, every package is reported as not installed.
        return false;
    }

    /**
     * 배열 전달 테스트용
     * 
     * @param info 전달받는 배열 (사용하지 않음)
     * @return 항상 "x"
     */
    @JavascriptInterface
    public String callArrayTest(String[] info) {

        String[] test = new String[12];
        test[0] = "x";

        mListener.getCurrentLocation();

        return test[0];
    }

    /**
     * 현재 위치(위도, 경도)를 json 문자열로 반환한다. 실패 시 기본 위치를 반환한다.
     * 
     * @return { "latitude":"...","longitude":"..."}
     */
    @JavascriptInterface
    public String getCurrentLocation() {
        String json;
        try {
            // The listener's array is read at index 0 as latitude and index 1 as longitude. A null
            // array, an array that is too short, or a failure in the listener drops to the catch
            // and the fixed default pair.
            String[] location = mListener.getCurrentLocation();
            // The JSON is built by string concatenation, so values are inserted unescaped and
            // quoted as strings. For example, {"37.5","127.0"} gives {
            // "latitude":"37.5","longitude":"127.0"}.
            json = "{ \"latitude\":\"" + location[0] + "\",\"longitude\":\"" + location[1] + "\"}";
        } catch (Exception e) {
            e.printStackTrace();
            json = "{ \"latitude\":\"37.566644\",\"longitude\":\"126.978417\"}";
        }
        return json;
    }

    /**
     * 현재 위치를 UTMK 좌표로 변환하여 json 문자열로 반환한다. 기본 위치이거나 실패 시 기본 위치의 UTMK 좌표를 반환한다.
     * 
     * @return { "latitude":"...","longitude":"..."}
     */
    @JavascriptInterface
    public String getCurrentLocationUTMK() {
        String json;
        try {
            String[] location = mListener.getCurrentLocation();
            // When the listener returns exactly the default pair used by getCurrentLocation,
            // precomputed converted values are returned without calling GeoTrans. The same values
            // serve as the result on failure below.
            if (location[0].equals("37.566644") && location[1].equals("126.978417")) {
                json = "{ \"latitude\":\"7543113.433539834\",\"longitude\":\"5397207.673837386\"}";
            } else {
                // x: 경도, y: 위도
                GeoPoint inPoint = new GeoPoint(Double.valueOf(location[1]).doubleValue(),
                        Double.valueOf(location[0]).doubleValue());
                // GeoPoint takes x then y, so longitude (index 1) goes in first and latitude
                // second. The converted Y is reported under latitude and X under longitude.
                GeoPoint outPoint = GeoTrans.convert(0, 4, inPoint);
                json = "{ \"latitude\":\"" + outPoint.getY() + "\",\"longitude\":\""
                        + outPoint.getX() + "\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = "{ \"latitude\":\"7543113.433539834\",\"longitude\":\"5397207.673837386\"}";
        }
        return json;
    }

    /**
     * 전달받은 위도, 경도를 UTMK 좌표로 변환하여 json 문자열로 반환한다. 실패 시 기본 위치의 UTMK 좌표를 반환한다.
     * 
     * @param latitude 위도
     * @param longitude 경도
     * @return { "latitude":"...","longitude":"..."}
     */
    @JavascriptInterface
    public String getWGSTOUTMK(String latitude, String longitude) {
        String json;
        try {
            // Same conversion as getCurrentLocationUTMK, but on strings supplied by the page. A
            // null or non-numeric argument throws inside Double.valueOf, and the page then
            // receives the default converted pair.
            GeoPoint inPoint = new GeoPoint(Double.valueOf(longitude).doubleValue(),
                    Double.valueOf(latitude).doubleValue());
            GeoPoint outPoint = GeoTrans.convert(0, 4, inPoint);
            json = "{ \"latitude\":\"" + outPoint.getY() + "\",\"longitude\":\""
                    + outPoint.getX() + "\"}";
        } catch (Exception e) {
            e.printStackTrace();
            json = "{ \"latitude\":\"7543113.433539834\",\"longitude\":\"5397207.673837386\"}";
        }
        return json;
    }

    /**
     * GPS 사용 여부
     * 
     * @return GPS ON/OFF
     */
    @JavascriptInterface
    public boolean getGpsOnOff() {
        return DeviceUtil.isGpsActive(mContext);
    }

    /**
     * 새 WebView에 url을 띄운다.
     * 
     * @param Url WebView의 Url 정보
     * @param initFunction WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goNewActivity(String Url, String initFunction) {
        ((MainActivity) mContext).showNewWebView(Url, initFunction);

    }

    /**
     * 세번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param Url WebView의 Url 정보
     * @param initFunction 3번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goThirdActivity(String Url, String initFunction) {
        ((MainActivity) mContext).showthirdWebView(Url, initFunction);
    }

    /**
     * 열린 WebView를 닫는다.
     * 
     * @param initFunction 닫은 후 실행할 Javascript functionName
     */
    @JavascriptInterface
    public void closeActivity(String initFunction) {
        ((MainActivity) mContext).closeNewWebView(initFunction);
    }

    /**
     * Android의 Default backKey처리를 전달한다.
     */
    @JavascriptInterface
    public void sendBackKeyEvent() {
        ((MainActivity) mContext).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

    }

    /**
     * 지도와 연동하여 처리
     * 
     * @param query 검색단어
     * @param X 경도
     * @param Y 위도
     * @param sr 엔진 구분자
     * @param r 엔진 구분자
     */
    @JavascriptInterface
    public void showTopPage(String query, String X, String Y, String sr, String r) {
        try {
            // The sixth element is a fixed literal. The short showDetailPage form also sends a
            // six-slot array, but leaves that slot null.
            String[] paramter = { query, X, Y, sr, r, "empty" };
            Logger.e("showTopPage1");
            ((MainActivity) mContext).showTwoLebelWebView("/search/top", paramter);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * 지도와 연동하여 필터와 함께 처리
     * 
     * @param query 검색단어
     * @param X 경도
     * @param Y 위도
     * @param sr 엔진 구분자
     * @param r 엔진 구분자
     * @param sellist 선택된 필터 목록
     */
    @JavascriptInterface
    public void showTopPage(String query, String X, String Y, String sr, String r, String[] sellist) {

        Logger.e("showTopPage2");
        try {
            // The array has seventeen slots: indexes 0 to 4 hold the query fields and the filters
            // fill from index 5 onward, so at most 12 filter entries fit. Slots past the filters
            // stay null, and the activity always receives all seventeen.
            String[] paramter = new String[17];
            paramter[0] = query;
            paramter[1] = X;
            paramter[2] = Y;
            paramter[3] = sr;
            paramter[4] = r;

            int m = 0;
            if (sellist != null) {
                // m walks sellist while i walks the target slots. For example, two filters land in
                // paramter[5] and paramter[6].
                for (int i = 5; i < sellist.length + 5; i++) {
                    paramter[i] = sellist[m];
                    m++;
                }
            }
            ((MainActivity) mContext).showTwoLebelWebView("/search/top", paramter);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * poi 상세 페이지를 필터와 함께 띄운다.
     * 
     * @param poiId poi 아이디
     * @param query 검색단어
     * @param X 경도
     * @param Y 위도
     * @param sr 엔진 구분자
     * @param r 엔진 구분자
     * @param sellist 선택된 필터 목록
     */
    @JavascriptInterface
    public void showDetailPage(String poiId, String query, String X, String Y, String sr, String r, String[] sellist) {

        Logger.e("showDetailPage_1showDetailPage_1 poiid=" + poiId);
        try {
            // Uses the same layout as the filtered showTopPage. The page path is /search/ followed
            // by poiId, so poiId "123" gives /search/123.
            String[] paramter = new String[17];
            paramter[0] = query;
            paramter[1] = X;
            paramter[2] = Y;
            paramter[3] = sr;
            paramter[4] = r;

            Logger.e("web log paramter");
            // Logs the base fields before the filters are copied, so slots 5 to 16 print as null
            // here.
            for (int i = 0; i < paramter.length; i++) {
                Logger.d("web paramter" + i + " " + paramter[i]);
            }

            if (sellist != null) {
                Logger.e("web log SelList, SelList length=" + sellist.length);
                for (int i = 0; i < sellist.length; i++) {
                    Logger.d("web SelList" + i + " " + sellist[i]);
                }
            }

            int m = 0;
            if (sellist != null) {
                for (int i = 5; i < sellist.length + 5; i++) {
                    paramter[i] = sellist[m];
                    Logger.e("web DETAIL " + i + " sellist " + paramter[i]);
                    m++;
                }
            }

            Logger.e("showDetailPage_1");

            ((MainActivity) mContext).showTwoLebelWebView("/search/" + poiId, paramter);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * poi 상세 페이지를 띄운다.
     * 
     * @param poiId poi 아이디
     * @param query 검색어
     * @param X 경도
     * @param Y 위도
     * @param sr 엔진 구분자
     * @param r 엔진 구분자
     */
    @JavascriptInterface
    public void showDetailPage(String poiId, String query, String X, String Y, String sr, String r) {

        Logger.e("showDetailPage2");
        try {
            // Only six slots are created, and slot 5 is never set, so the activity receives null
            // there.
            String[] paramter = new String[6];
            paramter[0] = query;
            paramter[1] = X;
            paramter[2] = Y;
            paramter[3] = sr;
            paramter[4] = r;
            Logger.e("web showDetailPage 611");
            ((MainActivity) mContext).showTwoLebelWebView("/search/" + poiId, paramter);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * 네번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param url WebView의 Url 정보
     * @param initFunction 4번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goFourActivity(String url, String initFunction) {

        (((MainActivity) mContext)).showFourLebelWebView(url, initFunction);
    }

    /**
     * 다섯번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param url WebView의 Url 정보
     * @param initFunction 5번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goFiveActivity(String url, String initFunction) {
        ((MainActivity) mContext).showFiveLebelWebView(url, initFunction);
    }

    /**
     * 관심매장 저장. 1. 저장공간이 최대개수보다 작으면 리스트에 저장하고, 저장개수를 증가시킴. 2. 최대개수이면 리스트_0번 위치의 예전
     * 데이터를 삭제하고 1개 빼고 그 다음 리스트번호를 앞으로 할당하고 나서, 리스트_최대개수-1 번호에 새 데이터를 저장
     * 
     * 관심매장리스트 구조 주소, 위도, 경도, 관심매장여부 y/n
     */
    @JavascriptInterface
    public void saveInterestList(String address, String latitude, String longitude, String interestYN) {
        // Three preference keys are used: the JSON list of InterestItem objects, an int counter,
        // and the entry total stored as a decimal string.
        final String interestList = "interestList";
        final String interestCount = "interestCount";
        final String interestTotalCount = "interestTotalCount";

        Gson gson = new Gson();
        // The counter is read directly from a named preference file instead of through
        // PreferenceUtil, and it is written back unchanged at the end.
        SharedPreferences mPreferences = mContext.getSharedPreferences("LGUplus_HA", Context.MODE_PRIVATE);
        int count = mPreferences.getInt(interestCount, 0);

        String getTotalCount = PreferenceUtil.getStringSharedPreference(mContext, interestTotalCount);
        int totalCount = 0;
        // A missing or empty total counts as zero. A non-numeric stored string would throw
        // NumberFormatException out of this call.
        if ((getTotalCount != null) && (!getTotalCount.isEmpty())) {
            totalCount = Integer.valueOf(getTotalCount);
        }

        // 업데이트 선작업
        if (totalCount != 0) {
            // The match search runs only when the stored total is nonzero. With a zero total, an
            // address already in the list is appended again as a new item.
            String getInterestList = PreferenceUtil.getStringSharedPreference(mContext, interestList);
            InterestItem[] getItems = gson.fromJson(getInterestList, InterestItem[].class);
            ArrayList<InterestItem> updateInterestList = new ArrayList<InterestItem>(Arrays.asList(getItems));

            for (int loop = 0; loop < updateInterestList.size(); loop++) {
                // Matching is by exact address. The first match only has its interestYN replaced
                // before the method returns, so its coordinates and the stored total stay
                // unchanged.
                if ((updateInterestList.get(loop)).address.equals(address)) {
                    updateInterestList.get(loop).interestYN = interestYN;

                    String strAllInterestList2 = gson.toJson(updateInterestList);
                    PreferenceUtil.setStringSharedPreference(mContext, interestList, strAllInterestList2);
                    return;
                }
            }
        }
        // 새 item에 값 저장
        InterestItem item = new InterestItem();
        item.address = address;
        item.latitude = latitude;
        item.longitude = longitude;
        item.interestYN = interestYN;

        // 현재 설정된 리스트가 있는지 확인
        String getInterestList = PreferenceUtil.getStringSharedPreference(mContext, interestList);
        ArrayList<InterestItem> addInterestList = null;

        // 새 item을 리스트에 추가
        if ((getInterestList != null) && (!getInterestList.isEmpty())) { // 저장된 이전 리스트가 있는 경우
            InterestItem[] getItems = gson.fromJson(getInterestList, InterestItem[].class);
            addInterestList = new ArrayList<InterestItem>(Arrays.asList(getItems));

            // New items are added at the end, so the list stays ordered oldest first.
            addInterestList.add(addInterestList.size(), item);

            // 최대개수를 넘었으면 0번 위치 item 삭제(리스트 앞으로 땡겨짐)
            if ((totalCount >= 18) && (addInterestList.size() > 18)) {
                // When the stored total was already 18 or more and the list now has more than 18
                // items, the oldest item at index 0 is dropped. The total is lowered here so the
                // increment below leaves it where it was. For example, 18 items with a total of 18
                // plus a new one gives 19 items, one is dropped, and the total goes to 17 then
                // back to 18.
                addInterestList.remove(0);

                // 새 item위치를 최대개수에 맞게 변경
                totalCount--;
            }

        } else {
            // 이전 리스트 없으면 신규생성
            addInterestList = new ArrayList<InterestItem>();
            addInterestList.add(addInterestList.size(), item);
        }

        // 저장개수 증가
        totalCount++;

        // 업데이트 후 저장해야 할 값
        // 1. 전체 개수
        // 2. 전체 리스를 저장
        String strAllInterestList = gson.toJson(addInterestList);
        // The whole list is rewritten as a single JSON array, followed by the counter and the new
        // total. None of this runs when the update path above returned early.
        PreferenceUtil.setStringSharedPreference(mContext, interestList, strAllInterestList);
        PreferenceUtil.setIntSharedPreference(mContext, interestCount, count);
        PreferenceUtil.setStringSharedPreference(mContext, interestTotalCount, String.valueOf(totalCount));
    }

    /**
     * 관심매장 리스트 반환
     * 
     * @return 관심매장 리스트
     */
    @JavascriptInterface
    public String loadInterestList() {
        final String interestList = "interestList";
        // Returns the stored JSON array string unchanged, or whatever the getter yields when
        // nothing has been stored.
        return PreferenceUtil.getStringSharedPreference(mContext, interestList);
    }

    /**
     * 관심매장 리스트에서 addresss 정보를 가진 데이터 삭제, 가벼운 처리
     * 
     * @param address 주소
     */
    @JavascriptInterface
    public void deleteInterestList(String address) {
        final String interestList = "interestList";
        final String interestCount = "interestCount";
        final String interestTotalCount = "interestTotalCount";

        Gson gson = new Gson();
        SharedPreferences mPreferences = mContext.getSharedPreferences("LGUplus_HA", Context.MODE_PRIVATE);
        int count = mPreferences.getInt(interestCount, -1);

        String getTotalCount = PreferenceUtil.getStringSharedPreference(mContext, interestTotalCount);
        int totalCount = 0;
        if ((getTotalCount != null) && (!getTotalCount.isEmpty())) {
            totalCount = Integer.valueOf(getTotalCount);
        }

        // With a zero or missing total nothing is removed, even if the list string still holds
        // items.
        if (totalCount != 0) {
            String getInterestList = PreferenceUtil.getStringSharedPreference(mContext, interestList);
            InterestItem[] getItems = gson.fromJson(getInterestList, InterestItem[].class);
            ArrayList<InterestItem> updateInterestList = new ArrayList<InterestItem>(Arrays.asList(getItems));

            int loop;

            for (loop = 0; loop < updateInterestList.size(); loop++) {
                // Only the first item whose address matches is removed. The list and the
                // decremented total are then saved and the method returns; when no address
                // matches, nothing is written.
                if ((updateInterestList.get(loop)).address.equals(address)) {
                    updateInterestList.remove(loop);

                    String strAllInterestList2 = gson.toJson(updateInterestList);
                    PreferenceUtil.setStringSharedPreference(mContext, interestList, strAllInterestList2);

                    totalCount--;
                    PreferenceUtil.setStringSharedPreference(mContext, interestTotalCount,
                            String.valueOf(totalCount));
                    return;
                }
            }

        }
    }

    /**
     * 검색 관심매장 저장. 관심매장 저장과 같은 방식으로 최대개수를 넘으면 가장 오래된 항목을 삭제한다.
     */
    @JavascriptInterface
    public void saveSearchInterestList(String address, String latitude, String longitude, String interestYN) {
        // Runs the same algorithm as saveInterestList on a separate set of three keys, so the two
        // lists and their totals never affect each other.
        final String interestList = "searchInterestList";
        final String interestCount = "searchInterestCount";
        final String interestTotalCount = "searchInterestTotalCount";

        Gson gson = new Gson();
        SharedPreferences mPreferences = mContext.getSharedPreferences("LGUplus_HA", Context.MODE_PRIVATE);
        int count = mPreferences.getInt(interestCount, 0);

        String getTotalCount = PreferenceUtil.getStringSharedPreference(mContext, interestTotalCount);
        int totalCount = 0;
        if ((getTotalCount != null) && (!getTotalCount.isEmpty())) {
            totalCount = Integer.valueOf(getTotalCount);
        }

        // 업데이트 선작업
        if (totalCount != 0) {
            String getInterestList = PreferenceUtil.getStringSharedPreference(mContext, interestList);
            InterestItem[] getItems = gson.fromJson(getInterestList, InterestItem[].class);
            ArrayList<InterestItem> updateInterestList = new ArrayList<InterestItem>(Arrays.asList(getItems));

            for (int loop = 0; loop < updateInterestList.size(); loop++) {
                // An address already in the list only has its flag updated, and the total is left
                // as it is.
                if ((updateInterestList.get(loop)).address.equals(address)) {
                    updateInterestList.get(loop).interestYN = interestYN;

                    String strAllInterestList2 = gson.toJson(updateInterestList);
                    PreferenceUtil.setStringSharedPreference(mContext, interestList, strAllInterestList2);
                    return;
                }
            }
        }
        // 새 item에 값 저장
        InterestItem item = new InterestItem();
        item.address = address;
        item.latitude = latitude;
        item.longitude = longitude;
        item.interestYN = interestYN;

        // 현재 설정된 리스트가 있는지 확인
        String getInterestList = PreferenceUtil.getStringSharedPreference(mContext, interestList);
        ArrayList<InterestItem> addInterestList = null;

        // 새 item을 리스트에 추가
        if ((getInterestList != null) && (!getInterestList.isEmpty())) { // 저장된 이전 리스트가 있는 경우
            InterestItem[] getItems = gson.fromJson(getInterestList, InterestItem[].class);
            addInterestList = new ArrayList<InterestItem>(Arrays.asList(getItems));

            addInterestList.add(addInterestList.size(), item);

            // 최대개수를 넘었으면 0번 위치 item 삭제(리스트 앞으로 땡겨짐)
            if ((totalCount >= 18) && (addInterestList.size() > 18)) {
                // Same 18-item cap as saveInterestList: the oldest entry is dropped and the total
                // is decremented before the increment below.
                addInterestList.remove(0);

                totalCount--;
            }

        } else {
            // 이전 리스트 없으면 신규생성
            addInterestList = new ArrayList<InterestItem>();
            addInterestList.add(addInterestList.size(), item);
        }

        // 저장개수 증가
        totalCount++;

        String strAllInterestList = gson.toJson(addInterestList);
        PreferenceUtil.setStringSharedPreference(mContext, interestList, strAllInterestList);
        PreferenceUtil.setIntSharedPreference(mContext, interestCount, count);
        PreferenceUtil.setStringSharedPreference(mContext, interestTotalCount, String.valueOf(totalCount));
    }

    /**
     * 검색 관심매장 리스트 반환
     * 
     * @return 검색 관심매장 리스트
     */
    @JavascriptInterface
    public String loadSearchInterestList() {
        final String interestList = "searchInterestList";
        return PreferenceUtil.getStringSharedPreference(mContext, interestList);
    }

    /**
     * 검색 관심매장 리스트에서 address 정보를 가진 데이터 삭제
     * 
     * @param address 주소
     */
    @JavascriptInterface
    public void deleteSearchInterestList(String address) {
        // Mirrors deleteInterestList on the search-interest keys. The first matching address is
        // removed and its total is lowered by one.
        final String interestList = "searchInterestList";
        final String interestCount = "searchInterestCount";
        final String interestTotalCount = "searchInterestTotalCount";

        Gson gson = new Gson();
        SharedPreferences mPreferences = mContext.getSharedPreferences("LGUplus_HA", Context.MODE_PRIVATE);
        int count = mPreferences.getInt(interestCount, -1);

        String getTotalCount = PreferenceUtil.getStringSharedPreference(mContext, interestTotalCount);
        int totalCount = 0;
        if ((getTotalCount != null) && (!getTotalCount.isEmpty())) {
            totalCount = Integer.valueOf(getTotalCount);
        }

        if (totalCount != 0) {
            String getInterestList = PreferenceUtil.getStringSharedPreference(mContext, interestList);
            InterestItem[] getItems = gson.fromJson(getInterestList, InterestItem[].class);
            ArrayList<InterestItem> updateInterestList = new ArrayList<InterestItem>(Arrays.asList(getItems));

            int loop;

            for (loop = 0; loop < updateInterestList.size(); loop++) {
                if ((updateInterestList.get(loop)).address.equals(address)) {
                    updateInterestList.remove(loop);

                    String strAllInterestList2 = gson.toJson(updateInterestList);
                    PreferenceUtil.setStringSharedPreference(mContext, interestList, strAllInterestList2);

                    totalCount--;
                    PreferenceUtil.setStringSharedPreference(mContext, interestTotalCount,
                            String.valueOf(totalCount));
                    return;
                }
            }

        }
    }

    /**
     * 관심매장 item struct
     */
    public class InterestItem {
        /**
         * Gson reads and writes these four public fields by name. Renaming one changes the JSON
         * keys that the page sees from loadInterestList and loadSearchInterestList.
         */
        public String address; // 주소
        public String latitude; // 위도
        public String longitude; // 경도
        public String interestYN; // 관심매장여부
    }

    /**
     * url 인코딩된 주소를 디코딩하여 새 WebView에 띄운다.
     * 
     * @param Url 인코딩된 WebView의 Url 정보
     * @param initFunction WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goNewActivityEncodeURI(String Url, String initFunction) {
        // URLDecoder turns %XX sequences and plus signs back into characters. For example,
        // "%2Fsearch%3Fq%3Da+b" becomes "/search?q=a b" before the new WebView receives it.
        try {
            ((MainActivity) mContext).showNewWebView(URLDecoder.decode(Url, "utf-8"), initFunction);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS OFF인 경우 사용자에게 GPS ON 유도할 수 있는 팝업창 노출할 때 사용
     * 
     * @param Title 팝업창 Title문구
     * @param Desc 팝업창 콘텐츠 문구
     */
    @JavascriptInterface
    public void GpsWarningPopup(String Title, String Desc) {
        ((MainActivity) mContext).showGpsPopupTwoBtn(Title, Desc);
    }

    /**
     * 로딩바를 띄운다.
     */
    @JavascriptInterface
    public void showProgressBar() {
        ((MainActivity) mContext).showProgressBarMain();
    }

    /**
     * 로딩바를 닫는다.
     */
    @JavascriptInterface
    public void hideProgressBar() {
        ((MainActivity) mContext).hideProgressBarMain();
    }

    /**
     * Category항목 상세검색 Category항목이 처음검색하는 항목인지 아닌지 저장값이 없으면 처음 검색하는 항목
     */
    @JavascriptInterface
    public String categoryEntryCheck(String categoryName) {
        // A stored value is returned as it is. A missing or empty value, or any exception while
        // reading, yields "N".
        String entryCheck = "N";
        try {
            // The preference key is the category name plus a fixed suffix. categoryEntryPopup
            // appends the same suffix, so both methods address the same entry.
            String value = PreferenceUtil.getStringSharedPreference(mContext, categoryName + "xx");
            if ((value == null) || (value.isEmpty())) {
                entryCheck = "N";
            } else {
                entryCheck = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entryCheck;
    }

    /**
     * Category 항목인 경우 info Category항목 설명 팝업 띄우기
     * 
     * @param type 카테고리 구분자
     */
    @JavascriptInterface
    public void categoryEntryPopup(String type) {
        try {
            // Sleeps for one second on the thread that invoked the bridge, then asks the activity
            // to show the entry popup. An interruption is caught, and the popup is then not shown.
            Thread.sleep(1000);
            ((MainActivity) mContext).showCategoryEntry(type + "xx");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 연락처 상세 팝업 띄우기
     * 
     * @param jsonkey 팝업에 전달할 값
     */
    @JavascriptInterface
    public void showContactDetailPopup(String jsonkey) {
        try {
            ((MainActivity) mContext).showContactDetailPopup(jsonkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 저장된 CTN 반환
     */
    @JavascriptInterface
    public String getCTN() {
        String ctn = null;
        try {
            ctn = PreferenceUtil.getStringSharedPreference(mContext, "CTN");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctn;
    }

    /*
     * 연락처 저장
     */
    @JavascriptInterface
    public boolean saveContact(String DisplayName, String HomeNumber, String city, String street) {
        boolean returnVal = false;
        // Returns the activity's result, or false when the call throws, which includes the case
        // where mContext is not MainActivity.
        try {
            returnVal = ((MainActivity) mContext).saveContact(DisplayName, HomeNumber, city, street);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    @JavascriptInterface
    public void closeApp() {

        // Passes null as the follow-up JavaScript function to closeNewWebView. Any error is
        // printed and ignored.
        try {
            ((MainActivity) mContext).closeNewWebView(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void proxySet() {
    }

    @JavascriptInterface
    public void proxyRelease() {
    }

    /**
     * callContact runs first. The task is then removed with finishAndRemoveTask on API 21 and
     * above, which is the first level that provides it, or ended with plain finish on older
     * releases.
     */
    @JavascriptInterface
    public void terminateApp() {
        ((MainActivity) mContext).callContact();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((MainActivity) mContext).finishAndRemoveTask();
        } else {
            ((MainActivity) mContext).finish();
        }
    }

    @JavascriptInterface
    public boolean isProxyApp() {
        return false;
    }

    @JavascriptInterface
    public void loadUrl(String storeOpenData) {

        try {
            int isNavi = storeOpenData.toString().indexOf("package=com.lguplus.navi");

            if (isNavi != -1) {

                // method is the text between "method=" and the next "&". Without a following "&"
                // the end index is -1 and substring throws, so the outer catch absorbs it and
                // nothing launches.
                int methodpos = storeOpenData.toString().indexOf("method=");
                String method = storeOpenData.toString().substring(methodpos + "method=".length(),
                        storeOpenData.toString().indexOf("&", methodpos));

                int naviEndPos = storeOpenData.toString().indexOf("end=(");
                int endPos = 0;
                String tempEnd = "";

                Double endParam1 = 0.0;
                Double endParam2 = 0.0;

                if (naviEndPos != -1) {

                    // For data ending "&end=(127.0,37.5,Shop)", the first number is the text after
                    // "end=(" up to the next comma, here 127.0.
                    tempEnd = storeOpenData.toString().substring(naviEndPos + "end=(".length(),
                            storeOpenData.toString().indexOf(",", naviEndPos));

                    if (!tempEnd.isEmpty()) {
                        endParam1 = Double.valueOf(tempEnd);
                    }
                }

                // If "end=(" is absent, naviEndPos is -1 and this search starts at the beginning
                // of the string. The second number runs from after that comma to the next comma
                // found from three characters on, so it must be at least two characters long; in
                // the example it is 37.5.
                endPos = storeOpenData.toString().indexOf(",", naviEndPos);
                tempEnd = storeOpenData.toString().substring(endPos + ",".length(),
                        storeOpenData.toString().indexOf(",", endPos + 3));

                if (!tempEnd.isEmpty()) {
                    endParam2 = Double.valueOf(tempEnd);
                }

                // The name is everything between the third comma and the next ")", which is Shop
                // in the example.
                endPos = storeOpenData.toString().indexOf(",", endPos + 3);
                tempEnd = storeOpenData.toString().substring(endPos + ",".length(),
                        storeOpenData.toString().indexOf(")", endPos));

                String endName = tempEnd;

                Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(
                        UPLUS_NAVI_PACKAGE);

                if (existPackage != null) {
                    String[] start = ((MainActivity) mContext).getCurrentLocation();
                    // The second parsed number goes in the end x slot and the first in end y. With
                    // the example, the broadcast array ends 37.5, 127.0 after the two start
                    // values.
                    sendBroadcastRoute(mContext, Double.valueOf(start[0]), Double.valueOf(start[1]), null,
                            endParam2, endParam1, endName);
                } else {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + UPLUS_NAVI_PACKAGE));
                    mContext.startActivity(marketLaunch);
                }
            } else if (storeOpenData.startsWith("intent://")) {
                // parseBrowsableIntent clears the component and selector, so the package named in
                // the string is what getPackage returns for the install check below.
                Intent intent = parseBrowsableIntent(storeOpenData);
                // 패키지에 맞는 실행 가능한 앱이 있는지 확인한다. (설치 여부 체크)
                Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(intent.getPackage());

                if (existPackage != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + intent.getPackage()));
                        mContext.startActivity(marketLaunch);
                    }
                }
                else {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + intent.getPackage()));
                    mContext.startActivity(marketLaunch);
                }

            } else if (storeOpenData.startsWith("tel:")) {
                try {
                    // With call permission, the call starts directly with
                    // FLAG_ACTIVITY_MULTIPLE_TASK and the recall flag is set afterwards. Without
                    // permission, the number is only stored on the activity.
                    if (((MainActivity) mContext).checkCallPhonePermissions(true)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(storeOpenData));
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        mContext.startActivity(intent);
                        ((MainActivity) mContext).setRecallOEMAddress(true);
                    } else {
                        ((MainActivity) mContext).setCallNumber(storeOpenData);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } else if (storeOpenData.startsWith("market://")) {
                Intent marketLaunch = null;
                try {
                    marketLaunch = parseBrowsableIntent(storeOpenData);
                    if (marketLaunch != null)
                        mContext.startActivity(marketLaunch);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 전달받은 url 종류(U Navi, 다음맵 길안내, intent, 전화, 마켓)에 따라 외부 앱을 실행한다.
     */
    @JavascriptInterface
    public void loadUrl(String storeOpenData, String packageName) {

        try {
            int isNavi = storeOpenData.toString().indexOf("package=com.lguplus.navi");

            if (isNavi != -1) {

                int methodpos = storeOpenData.toString().indexOf("method=");
                String method = storeOpenData.toString().substring(methodpos + "method=".length(),
                        storeOpenData.toString().indexOf("&", methodpos));

                int naviEndPos = storeOpenData.toString().indexOf("end=(");
                int endPos = 0;
                String tempEnd = "";

                Double endParam1 = 0.0;
                Double endParam2 = 0.0;

                if (naviEndPos != -1) {

                    tempEnd = storeOpenData.toString().substring(naviEndPos + "end=(".length(),
                            storeOpenData.toString().indexOf(",", naviEndPos));

                    if (!tempEnd.isEmpty()) {
                        endParam1 = Double.valueOf(tempEnd);
                    }
                }

                endPos = storeOpenData.toString().indexOf(",", naviEndPos);
                tempEnd = storeOpenData.toString().substring(endPos + ",".length(),
                        storeOpenData.toString().indexOf(",", endPos + 3));

                if (!tempEnd.isEmpty()) {
                    endParam2 = Double.valueOf(tempEnd);
                }

                endPos = storeOpenData.toString().indexOf(",", endPos + 3);
                tempEnd = storeOpenData.toString().substring(endPos + ",".length(),
                        storeOpenData.toString().indexOf(")", endPos));

                String endName = tempEnd;

                Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(
                        UPLUS_NAVI_PACKAGE);

                if (existPackage != null) {
                    String[] start = ((MainActivity) mContext).getCurrentLocation();
                    sendBroadcastRoute(mContext, Double.valueOf(start[0]), Double.valueOf(start[1]), null,
                            endParam2, endParam1, endName);
                } else {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + UPLUS_NAVI_PACKAGE));
                    mContext.startActivity(marketLaunch);
                }
                Log.i(TAG, "packageName =" + packageName + " method " + method);
            } else if (storeOpenData.indexOf("daummaps://route?ep") != -1) {
                int routePos = storeOpenData.indexOf("ep=");
                int routeByPos = storeOpenData.indexOf("&by");

                // ep 이전 문자열 뒤에 출발지(sp)를 붙이고, ep부터 끝까지의 문자열을 이어 붙인다
                String strUrl1 = storeOpenData.substring(0, routePos);
                String strUrl2 = storeOpenData.substring(routePos, storeOpenData.length());

                String[] start = ((MainActivity) mContext).getCurrentLocation();

                // Everything before the first "ep=" is kept, sp with the current location is
                // inserted, and ep onward is appended. For example,
                // "…route?ep=37.4,127.1&by=CAR;end" with location {"37.5","127.0"} becomes
                // "…route?sp=37.5,127.0&ep=37.4,127.1&by=CAR;end".
                String url = strUrl1 + "sp=" + start[0] + "," + start[1] + "&" + strUrl2;
                Intent intent = parseBrowsableIntent(url);

                // 패키지에 맞는 실행 가능한 앱이 있는지 확인한다. (설치 여부 체크)
                Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(intent.getPackage());

                if (existPackage != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + intent.getPackage()));
                        // These store fallbacks add FLAG_ACTIVITY_NEW_TASK, which Android requires
                        // when an activity is started from a Context that is not an activity.
                        marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(marketLaunch);
                    }
                } else {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + intent.getPackage()));
                    marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(marketLaunch);
                }
            } else if (storeOpenData.startsWith("intent://")) {
                Intent intent = parseBrowsableIntent(storeOpenData);

                // 패키지에 맞는 실행 가능한 앱이 있는지 확인한다. (설치 여부 체크)
                Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(intent.getPackage());

                if (existPackage != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + intent.getPackage()));
                        mContext.startActivity(marketLaunch);
                    }
                } else {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + intent.getPackage()));
                    mContext.startActivity(marketLaunch);
                }

            } else if (storeOpenData.startsWith("tel:")) {
                try {
                    // With permission, the activity is notified through sendCallEvent before the
                    // call intent starts. Unlike the one-argument form, no
                    // FLAG_ACTIVITY_MULTIPLE_TASK is added here.
                    if (((MainActivity) mContext).checkCallPhonePermissions(true)) {
                        ((MainActivity) mContext).sendCallEvent("test");
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(storeOpenData));
                        mContext.startActivity(intent);
                        ((MainActivity) mContext).setRecallOEMAddress(true);
                    } else {
                        ((MainActivity) mContext).setCallNumber(storeOpenData);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } else if (storeOpenData.startsWith("market://")) {
                Intent marketLaunch = null;
                try {
                    marketLaunch = parseBrowsableIntent(storeOpenData);
                    if (marketLaunch != null)
                        mContext.startActivity(marketLaunch);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 텍스트를 공유할 수 있는 앱 목록(NFC 제외)을 선택창으로 띄운다.
     * 
     * @param strText 공유할 텍스트
     */
    @JavascriptInterface
    public synchronized void shareText(String strText) {
        try {
            // Shares only while the activity reports itself active; otherwise the call returns
            // silently. Because the method is synchronized, concurrent calls on the same bridge
            // run one at a time.
            if (((MainActivity) mContext).getActivityActive()) {
                Log.d(TAG, "shareText " + strText);
                List<Intent> shareIntentList = new ArrayList<Intent>();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Every activity that accepts plain-text ACTION_SEND is queried. Each one, except
                // packages whose lowercased name contains the platform NFC package, gets its own
                // explicit intent carrying the text.
                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
                // An empty query result ends the method without logging anything.
                if (!resInfoList.isEmpty()) {
                    for (ResolveInfo resInfo : resInfoList) {
                        String targetPackage = resInfo.activityInfo.packageName;
                        if (!targetPackage.toLowerCase().contains("com.android.nfc")) {
                            Intent targetIntent = new Intent();
                            targetIntent.setComponent(new ComponentName(targetPackage, resInfo.activityInfo.name));
                            targetIntent.setAction(Intent.ACTION_SEND);
                            targetIntent.setType("text/plain");
                            targetIntent.putExtra(Intent.EXTRA_TEXT, strText);
                            targetIntent.setPackage(targetPackage);
                            shareIntentList.add(targetIntent);
                        }
                    }

                    if (!shareIntentList.isEmpty()) {
                        // The first explicit intent becomes the chooser's main target and the rest
                        // are added as initial intents, so the chooser lists exactly the filtered
                        // apps. When none remain, only an error line is logged.
                        Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), "공유");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                shareIntentList.toArray(new Parcelable[0]));
                        mContext.startActivity(chooserIntent);
                    } else {
                        Log.e("Error", "No Apps can perform your task");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SNS 공유. 이미지 경로가 없는 경우에만 텍스트 공유 선택창을 띄운다.
     * 
     * @param strText 공유할 텍스트
     * @param ImagePath 공유할 이미지 경로
     */
    @JavascriptInterface
    public void shareSns(String strText, String ImagePath) {
        Log.d(TAG, "shareSns");
        try {
            // When an image path is given, nothing is shared. The text path repeats shareText's
            // filtering, but without the activity-active check or synchronization.
            if (ImagePath == null || ImagePath.isEmpty()) {
                List<Intent> shareIntentList = new ArrayList<Intent>();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
                if (!resInfoList.isEmpty()) {
                    for (ResolveInfo resInfo : resInfoList) {
                        String targetPackage = resInfo.activityInfo.packageName;
                        if (!targetPackage.toLowerCase().contains("com.android.nfc")) {
                            Intent targetIntent = new Intent();
                            targetIntent.setComponent(new ComponentName(targetPackage, resInfo.activityInfo.name));
                            targetIntent.setAction(Intent.ACTION_SEND);
                            targetIntent.setType("text/plain");
                            targetIntent.putExtra(Intent.EXTRA_TEXT, strText);
                            targetIntent.setPackage(targetPackage);
                            shareIntentList.add(targetIntent);
                        }
                    }

                    if (!shareIntentList.isEmpty()) {
                        Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), "공유");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                shareIntentList.toArray(new Parcelable[0]));
                        mContext.startActivity(chooserIntent);
                    } else {
                        Log.e("Error", "No Apps can perform your task");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 외부 브라우저 등으로 url을 연다.
     */
    @JavascriptInterface
    public void loadExternalUrl(String externalUrl) {

        try {
            // ACTION_VIEW with the parsed URI lets the system pick a handler. A missing handler
            // throws ActivityNotFoundException, which the catch absorbs.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the string with URI_INTENT_SCHEME, adds the browsable category and clears the
     * component and selector, so the intent can only resolve to activities whose filters accept
     * browsable intents. The read, write, persistable and prefix URI grant flags are removed from
     * the parsed flags. Malformed input throws URISyntaxException to the caller.
     */
    private Intent parseBrowsableIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    /**
     * Sends an explicit broadcast to the route package. FLAG_INCLUDE_STOPPED_PACKAGES lets it
     * reach that app even while the app is in the stopped state. The value extra is a double array
     * in call order: start x, start y, end x, end y.
     */
    public void sendBroadcastRoute(Context context, double startX, double startY, String startName, double endX,
            double endY, String endName) {
        Intent intent = new Intent();
        intent.setPackage(UPLUS_NAVI_PACKAGE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(NAVI_EXTERNAL_ACTION);
        intent.putExtra(NAVI_EXTERNAL_EXTRA_KIND, "lonlat");
        double[] dRoutes = new double[] { startX, startY, endX, endY };
        intent.putExtra(NAVI_EXTERNAL_EXTRA_VALUE, dRoutes);
        intent.putExtra(NAVI_EXTERNAL_EXTRA_ADD_VALUE_1, startName);
        intent.putExtra(NAVI_EXTERNAL_EXTRA_ADD_VALUE_2, endName);

        context.sendBroadcast(intent);
    }

    /**
     * 검색어 저장 . 저장공간이 최대개수보다 작으면 리스트에 저장하고, 1. 저장개수를 증가시킴. 최대개수이면 2. 리스트_0번 위치의 예전 데이터를 삭제하고
     * 1개 빼고 그 다음 리스트번호를 앞으로 할당하고 나서, 3. 리스트_최대개수-1 번호에 새 데이터를 저장
     */
    @JavascriptInterface
    public void saveSearchList(String searchStr) {
        // Search terms are kept as a JSON string array, ordered oldest first, with no duplicates
        // and at most 18 entries.
        final String searchList = "searchList";
        Gson gson = new Gson();

        String getTotalList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
        int totalCount = 0;
        if ((getTotalList != null) && (!getTotalList.isEmpty())) {
            String[] getTotalItems = gson.fromJson(getTotalList, String[].class);
            ArrayList<String> totalList = new ArrayList<String>(Arrays.asList(getTotalItems));

            // totalCount is the size of the stored array, not a separately stored number as in the
            // interest lists.
            totalCount = totalList.size();

            // 저장된 데이터 순환하면서 같은 검색어가 기존 리스트에 있으면 등록안함
            if (totalCount != 0) {
                for (int loop = 0; loop < totalList.size(); loop++) {
                    // An exact-match duplicate returns early and leaves the list unchanged,
                    // including the existing term's position.
                    if ((totalList.get(loop)).equals(searchStr)) {
                        return;
                    }
                }
            }
        }

        String getList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
        ArrayList<String> addList = null;

        // 새 item을 리스트에 추가
        if ((getList != null) && (!getList.isEmpty())) { // 저장된 이전 리스트가 있는 경우
            String[] getItems = gson.fromJson(getList, String[].class);
            addList = new ArrayList<String>(Arrays.asList(getItems));

            addList.add(addList.size(), searchStr);

            // 최대개수를 넘었으면 0번 위치 item 삭제(리스트 앞으로 땡겨짐)
            if ((totalCount >= 18)
                    && (addList.size() > 18)) {
                // For example, 18 stored terms plus a new one makes 19, so the oldest at index 0
                // is removed and 18 remain. The count itself is never saved.
                addList.remove(0);

                totalCount--;
            }

        } else {
            addList = new ArrayList<String>();
            addList.add(addList.size(), searchStr);
        }

        // 저장개수 증가
        totalCount++;

        String strAllSearchList = gson.toJson(addList);
        PreferenceUtil.setStringSharedPreference(mContext, searchList, strAllSearchList);
    }

    /**
     * 검색어 리스트 반환
     * 
     * @return 검색어 리스트
     */
    @JavascriptInterface
    public String loadSearchList() {
        String returnStr = null;
        try {

            returnStr = PreferenceUtil.getStringSharedPreference(mContext, "searchList");
            // A missing or empty list comes back as an empty string, never null.
            if (returnStr == null || returnStr.isEmpty()) {
                returnStr = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            returnStr = "";
        }

        return returnStr;
    }

    /**
     * 검색어 리스트 삭제
     */
    @JavascriptInterface
    public void deleteSearchList() {
        // Stores an empty string instead of removing the key. saveSearchList then treats it as no
        // list and starts a new one.
        PreferenceUtil.setStringSharedPreference(mContext, "searchList", "");
    }

    /**
     * 검색어 리스트에서 같은 검색어를 가진 데이터 삭제, 가벼운 처리
     * 
     */
    @JavascriptInterface
    public void deleteSearch(String searchStr) {
        final String searchList = "searchList";

        Gson gson = new Gson();

        String getTotalList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
        if ((getTotalList != null) && (!getTotalList.isEmpty())) {
            String getList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
            String[] getItems = gson.fromJson(getList, String[].class);
            ArrayList<String> updateSearchList = new ArrayList<String>(Arrays.asList(getItems));
            int totalCount = updateSearchList.size();
            if (totalCount != 0) {

                int loop;

                for (loop = 0; loop < updateSearchList.size(); loop++) {
                    // Only the first exact match is removed, and the list is saved. When nothing
                    // matches, nothing is written.
                    if ((updateSearchList.get(loop)).equals(searchStr)) {
                        updateSearchList.remove(loop);

                        totalCount--;
                        String strAllSearchList = gson.toJson(updateSearchList);
                        PreferenceUtil.setStringSharedPreference(mContext, searchList, strAllSearchList);
                        return;

                    }
                }

            }
        }
    }

    /**
     * 공통 카테고리 저장 . 저장공간이 최대개수보다 작으면 리스트에 저장하고, 1. 저장개수를 증가시킴. 최대개수이면 2. 리스트_0번 위치의 예전 데이터를 삭제하고
     * 1개 빼고 그 다음 리스트번호를 앞으로 할당하고 나서, 3. 리스트_최대개수-1 번호에 새 데이터를 저장
     */
    @JavascriptInterface
    public void saveCommonSearchList(String searchStr) {
        // Applies the same rules as saveSearchList to a separate key: no duplicates, oldest first,
        // and at most 18 entries.
        final String searchList = "commonSearchList";
        Gson gson = new Gson();

        String getTotalList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
        int totalCount = 0;
        if ((getTotalList != null) && (!getTotalList.isEmpty())) {
            String[] getTotalItems = gson.fromJson(getTotalList, String[].class);
            ArrayList<String> totalList = new ArrayList<String>(Arrays.asList(getTotalItems));

            totalCount = totalList.size();

            // 저장된 데이터 순환하면서 같은 검색어가 기존 리스트에 있으면 등록안함
            if (totalCount != 0) {
                for (int loop = 0; loop < totalList.size(); loop++) {
                    if ((totalList.get(loop)).equals(searchStr)) {
                        return;
                    }
                }
            }
        }

        String getList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
        ArrayList<String> addList = null;

        // 새 item을 리스트에 추가
        if ((getList != null) && (!getList.isEmpty())) { // 저장된 이전 리스트가 있는 경우
            String[] getItems = gson.fromJson(getList, String[].class);
            addList = new ArrayList<String>(Arrays.asList(getItems));

            addList.add(addList.size(), searchStr);

            // 최대개수를 넘었으면 0번 위치 item 삭제(리스트 앞으로 땡겨짐)
            if ((totalCount >= 18)
                    && (addList.size() > 18)) {
                addList.remove(0);

                totalCount--;
            }

        } else {
            addList = new ArrayList<String>();
            addList.add(addList.size(), searchStr);
        }

        // 저장개수 증가
        totalCount++;

        String strAllSearchList = gson.toJson(addList);
        PreferenceUtil.setStringSharedPreference(mContext, searchList, strAllSearchList);
    }

    /**
     * 공통 카테고리 검색어 리스트 반환
     * 
     * @return 검색어 리스트
     */
    @JavascriptInterface
    public String loadCommonSearchList() {
        String returnStr = null;
        try {

            returnStr = PreferenceUtil.getStringSharedPreference(mContext, "commonSearchList");
            if (returnStr == null || returnStr.isEmpty()) {
                returnStr = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            returnStr = "";
        }

        return returnStr;
    }

    /**
     * 공통 카테고리 검색어 리스트 삭제
     */
    @JavascriptInterface
    public void deleteCommonSearchList() {
        // Stores an empty string, so loadCommonSearchList returns "" and the next save starts a
        // new list.
        PreferenceUtil.setStringSharedPreference(mContext, "commonSearchList", "");
    }

    /**
     * Removes the first exact match from the common list. A missing or empty list is left as it
     * is.
     */
    @JavascriptInterface
    public void deleteCommonSearch(String searchStr) {
        final String searchList = "commonSearchList";

        Gson gson = new Gson();

        String getTotalList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
        if ((getTotalList != null) && (!getTotalList.isEmpty())) {
            String getList = PreferenceUtil.getStringSharedPreference(mContext, searchList);
            String[] getItems = gson.fromJson(getList, String[].class);
            ArrayList<String> updateSearchList = new ArrayList<String>(Arrays.asList(getItems));
            int totalCount = updateSearchList.size();
            if (totalCount != 0) {

                int loop;

                for (loop = 0; loop < updateSearchList.size(); loop++) {
                    if ((updateSearchList.get(loop)).equals(searchStr)) {
                        updateSearchList.remove(loop);

                        totalCount--;
                        String strAllSearchList = gson.toJson(updateSearchList);
                        PreferenceUtil.setStringSharedPreference(mContext, searchList, strAllSearchList);
                        return;

                    }
                }

            }
        }
    }

    /**
     * Shows the activity's error popup with a null title and the given message and button text.
     */
    @JavascriptInterface
    public void emergencyPopup(String bodymessage, String btntext ){   // 세션만료 팝업
        ((MainActivity) mContext).showErrorPopup(null, bodymessage, btntext);
    }

    @JavascriptInterface
    public void emergencyPopup(String bodymessage, String btntext , int status){
        // Status 9999 also calls fadeOUT before the emergency state is set and the popup is shown.
        // Every other status skips only that step.
        if(status == 9999){
            ((MainActivity) mContext).fadeOUT();
        }

        ((MainActivity) mContext).setEmergencyPopup();
        ((MainActivity) mContext).showErrorPopup(null, bodymessage, btntext);
    }

    /**
     * frameId is passed to the activity's one-button popup together with the message and button
     * text, with a null title.
     */
    @JavascriptInterface
    public void oneBtnPopup(String bodymessage, String btntext, String frameId){
        ((MainActivity) mContext).showPopupOneBtn(null, bodymessage, btntext, frameId);
    }
 
    /**
     * 여섯번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param url WebView의 Url 정보
     * @param initFunction 6번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goSixActivity(String url, String initFunction) {
        ((MainActivity) mContext).showSixLebelWebView(url, initFunction);
    }

    /**
     * 일곱번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param url WebView의 Url 정보
     * @param initFunction 7번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goSevenActivity(String url, String initFunction) {
        ((MainActivity) mContext).showSevenLebelWebView(url, initFunction);
    }

    /**
     * 여덟번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param url WebView의 Url 정보
     * @param initFunction 8번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goEightActivity(String url, String initFunction) {
        ((MainActivity) mContext).showEightLebelWebView(url, initFunction);
    }

    /**
     * 아홉번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param url WebView의 Url 정보
     * @param initFunction 9번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goNineActivity(String url, String initFunction) {
        ((MainActivity) mContext).showNineLebelWebView(url, initFunction);
    }

    /**
     * 열번째 WebView에서 다른 url을 실행해야 하는 경우 처리
     * 
     * @param url WebView의 Url 정보
     * @param initFunction 10번째 WebView에 대한 웹 기능을 실행해야 하는 경우 해당 Javascript functionName
     */
    @JavascriptInterface
    public void goTenActivity(String url, String initFunction) {
        ((MainActivity) mContext).showTenLebelWebView(url, initFunction);
    }
}
