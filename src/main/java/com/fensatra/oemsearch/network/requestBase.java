/*
 * The request classes start their call from their constructor by calling send with a method, path
 * and optional body. send builds the address, headers and JSON on the calling thread. It then
 * opens a new thread per request for the blocking HTTP exchange and posts exactly one of onSuccess
 * or onFail back to the main looper. header and ctn read stored preferences, and at lets
 * subclasses pick entries from query lists of any length.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fensatra.oemsearch.api.RequestHeader;
import com.fensatra.oemsearch.util.DeviceUtil;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 요청 클래스들의 공통 부분.
 * 서버 주소(serveraddress) 뒤에 path 를 붙여(또는 http 로 시작하는 주소 그대로) 백그라운드 스레드에서 보내고,
 * api.RequestHeader 의 값은 헤더로, 요청 객체는 JSON 본문으로 싣는다.
 * 2xx 응답은 결과 클래스(또는 문자열)로 바꿔 onSuccess, 그 밖의 응답은 본문을, 오류는 예외 클래스 이름을 onFail 로
 * 메인 스레드에서 넘긴다.
 */
abstract class requestBase<T> {
    /**
     * Connect and read are each limited to 15 seconds, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Chooses the conversion: String.class gets the raw body text, and any other class is parsed
     * by Gson.
     */
    private final Class<T> resultType;

    requestBase(Class<T> resultType) {
        this.resultType = resultType;
    }

    /**
     * Called on the main thread. The result can be null when Gson is given an empty body.
     */
    abstract void onSuccess(T result);

    /** onFail 이 없는 호출부의 실패는 로그만 남긴다. */
    void onFail(String reason) {
        Logger.e(getClass().getSimpleName() + " onFail " + reason);
    }

    void send(Context context, final String method, String path, Object body) {
        // A path starting with http is used as is. Otherwise it is appended to serveraddress, so
        // "/search/token" becomes serveraddress followed by "/search/token".
        final String address = path.startsWith("http") ? path
                : PreferenceUtil.getStringNoEncodingSharedPreference(context, "serveraddress") + path;
        // Preferences are read at call time, before the worker thread starts.
        final RequestHeader header = header(context);
        final String json = body == null ? null : new Gson().toJson(body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String fail = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    // Each public RequestHeader field with a non-null value becomes a header named
                    // after the field. For example, Authorization carries the stored token.
                    for (Field f : RequestHeader.class.getFields()) {
                        Object value = f.get(header);
                        if (value != null) {
                            conn.setRequestProperty(f.getName(), value.toString());
                        }
                    }
                    // A null body sends no output and no Content-Type, as in the GET and bodyless
                    // POST calls.
                    if (json != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(json.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // getErrorStream may return null, and read turns that into an empty string.
                    String text = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                    Logger.d(method + " " + address + " -> " + code);
                    // Only 2xx counts as success. A 304 gives 3 and a 404 gives 4, and in both
                    // cases the body text, even an empty one, becomes the failure reason.
                    if (code / 100 != 2) {
                        fail = text;
                    } else if (resultType == String.class) {
                        result = resultType.cast(text);
                    } else {
                        result = new Gson().fromJson(text, resultType);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                    fail = e.getClass().getSimpleName();
                }
                final T answer = result;
                final String reason = fail;
                // A null reason means success, so subclasses can update views inside either
                // callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null) {
                            onSuccess(answer);
                        } else {
                            onFail(reason);
                        }
                    }
                });
            }
        }).start();
    }

    /** WebviewBridge.getHeaderInfo 와 같은 값을 채운다. */
    static RequestHeader header(Context context) {
        // send skips null fields, so a header whose value stays null is simply left out.
        RequestHeader h = new RequestHeader();
        h.Authorization = PreferenceUtil.getStringNoEncodingSharedPreference(context, "token");
        h.hash = PreferenceUtil.getStringNoEncodingSharedPreference(context, "CTN_IMSI_HASH");
        h.appkey = PreferenceUtil.getStringNoEncodingSharedPreference(context, "appkey");
        h.ver = "1.2.1";
        h.model = DeviceUtil.getModel();
        h.device_type = "MOBILE";
        h.os_info = "Android" + DeviceUtil.getRelease();
        h.nw_info = DeviceUtil.checkNetworkType(context);
        h.com_info = "LGU";
        try {
            // If the package lookup fails, ha_ver stays null and is not sent.
            h.ha_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.exception(e);
        }
        h.seq_member = PreferenceUtil.getStringSharedPreference(context, "seq_member");
        h.ctn = ctn(context);
        h.Client_Type = "WEB";
        return h;
    }

    /** CTN 은 암호화해 저장된다(HAReceiver, MainActivity). */
    static String ctn(Context context) {
        return PreferenceUtil.getStringSharedPreference(context, "CTN");
    }

    static String at(ArrayList<String> list, int index) {
        // Returns null for a null list or an index past the end. For example, at(list of 5, 13) is
        // null, so short query lists need no bounds checks.
        return (list != null && index < list.size()) ? list.get(index) : null;
    }

    private static String read(InputStream in) throws java.io.IOException {
        // Otherwise it reads 4 KB chunks until the stream ends and decodes the bytes as UTF-8.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
