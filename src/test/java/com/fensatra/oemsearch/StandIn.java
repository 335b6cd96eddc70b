package com.fensatra.oemsearch;

import android.content.Context;
import android.os.Looper;

import com.fensatra.oemsearch.stub.StandInServer;
import com.fensatra.oemsearch.util.PreferenceUtil;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** 테스트 공통: 대역 서버(stubs/server)를 한 번 띄우고, 앱의 서버 주소를 그리로 돌리고, 응답이 올 때까지 메인 루퍼를 돌린다. */
public final class StandIn {
    /**
     * There is one server per JVM on fixed port 5556, shared by all tests. If the port is taken,
     * class initialisation fails with IllegalStateException.
     */
    public static final StandInServer SERVER = start();

    private StandIn() {
    }

    private static StandInServer start() {
        try {
            return StandInServer.start(5556);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MainActivity.onCreate 가 적는 "serveraddress" 를 이 기계의 대역 서버로 바꾼다. */
    public static void pointAt(Context context) {
        PreferenceUtil.setStringNoEncodingSharedPreference(context, "serveraddress", SERVER.baseUrl());
    }

    /** done 이 참이 될 때까지 (최대 10초) 메인 루퍼를 돌린다. */
    public static boolean waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time. The 20 ms sleep between idles gives the server
        // threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait reports failure, not success.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
