/*
 * Drives the network request classes under Robolectric and checks which callback each outcome
 * reaches. Every callback result is recorded as a string in one shared list. The helper next
 * starts a terms request and blocks until a new entry appears, so requests in a test run one after
 * another. Tests force failures by pointing the stored serveraddress preference at a host that
 * cannot resolve.
 */
package com.fensatra.oemsearch.network;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Build;

import com.fensatra.oemsearch.StandIn;
import com.fensatra.oemsearch.api.requestAppVersionResult;
import com.fensatra.oemsearch.api.requestTermDetailResult;
import com.fensatra.oemsearch.util.DeviceUtil;
import com.fensatra.oemsearch.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestBranchesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Outcomes are kept in arrival order, each prefixed "ok " or "fail ", so one string shows
     * which callback fired and with what.
     */
    private final List<String> answers = new ArrayList<>();
    private final requestTermDetail.Callback termCallback = new requestTermDetail.Callback() {
        @Override
        public void onSuccess(requestTermDetailResult result) {
            answers.add("ok " + result.RESULTDATA.termsContent);
        }

        @Override
        public void onFail(String reason) {
            answers.add("fail " + reason);
        }
    };

    private String next(String path) {
        // The size before the request is the index of the entry this request adds. If waitFor
        // reports false, the assertion fails instead of reading past the end of the list.
        int before = answers.size();
        new requestTermDetail(path, app, termCallback);
        assertTrue(StandIn.waitFor(() -> answers.size() > before));
        return answers.get(before);
    }

    // 2xx -> onSuccess 에 결과, 그 밖의 응답 -> onFail 에 본문, 주소를 못 찾으면 -> onFail 에 예외 이름
    @Test
    public void successErrorBodyAndUnknownHost() {
        StandIn.pointAt(app);
        assertTrue(next("/search/terms/1").startsWith("ok &lt;h3&gt;서비스 이용 약관"));
        String error = next("/search/terms/99");
        // Passing error as the assertion message shows the actual answer when the check fails.
        assertTrue(error, error.startsWith("fail {") && error.contains("\"resultCode\":\"404\""));

        // Hosts under the reserved .example domain never resolve, so the request fails before any
        // response comes back.
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "serveraddress", "http://api-server.example:8443");
        assertEquals("fail UnknownHostException", next("/search/terms/1"));
    }

    // 요청 헤더의 nw_info: API 24 아래에서 wifi 가 없는 폰도 셀 연결이면 MOBILE
    @Test
    public void networkTypeBelowApi24WithoutWifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Removing the wifi NetworkInfo leaves only the cellular connection for checkNetworkType
        // to find.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        int sdk = Build.VERSION.SDK_INT;
        // Overriding SDK_INT with 23 forces the pre-API-24 branch. The finally block restores the
        // real level so later code sees it again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertEquals("MOBILE", DeviceUtil.checkNetworkType(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // onFail 이 없는 요청은 실패하면 아무것도 부르지 않는다
    @Test
    public void failureWithoutOnFailCallsNothing() throws Exception {
        PreferenceUtil.setStringNoEncodingSharedPreference(app, "serveraddress", "http://api-server.example:8443");
        final List<requestAppVersionResult> versions = new ArrayList<>();
        // This callback has no onFail, and the server address is unresolvable, so the version
        // request must end without calling anything.
        new requestSearchAppVersion("/search/appversion", app, 0, new requestSearchAppVersion.Callback() {
            @Override
            public void onSuccess(requestAppVersionResult result, int mode) {
                versions.add(result);
            }
        });
        // The terms request's answer arrives only after its own failed lookup, and the sleep adds
        // slack before the check that no version result came.
        next("/search/terms/1");
        Thread.sleep(300);
        StandIn.waitFor(() -> true);
        assertTrue(versions.isEmpty());
    }
}
