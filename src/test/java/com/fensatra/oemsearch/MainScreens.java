package com.fensatra.oemsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** MainActivity 테스트 공통: OEM 이 보내는 인텐트로 띄우고, 지금 화면과 팝업, 결과를 읽는다. */
final class MainScreens {
    static final String PKG = "com.fensatra.oemsearch.";
    /** start 가 마지막으로 띄운 화면의 생명주기 */
    static org.robolectric.android.controller.ActivityController<MainActivity> controller;

    private MainScreens() {
    }

    /** 연락처 앱이 보내는 검색 인텐트 (ctn, hash, poi_id) */
    static Intent searchView(String ctn, String poiId) {
        // The hash is derived from the CTN, for example "hash-01055506001".
        return new Intent(PKG + "HA_SEARCHVIEW").putExtra("ctn", ctn).putExtra("hash", "hash-" + ctn).putExtra("poi_id", poiId);
    }

    /** 대역 서버를 가리키고 띄운다. */
    static MainActivity start(Intent intent) {
        return start(intent, StandIn::pointAt);
    }

    /** before: onCreate 뒤, onResume 전에 할 일 (서버 주소, 선호값) */
    static MainActivity start(Intent intent, Consumer<Context> before) {
        // Only create runs first, so before can set the server address and preferences before
        // onStart and onResume read them.
        org.robolectric.android.controller.ActivityController<MainActivity> c = controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        before.accept(c.get());
        c.start().resume().visible();
        idle();
        return c.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(Activity a) {
        // Idling commits pending fragment transactions before the container is read.
        idle();
        return a.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** 떠 있는 팝업의 본문 (없으면 null) */
    static String popup() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as no popup.
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView t = d.findViewById(R.id.agree_cancel_body_text);
        return t == null ? null : t.getText().toString();
    }

    static String text(Activity a, int id) {
        return a.getString(id);
    }

    /** setResult 의 status (없으면 null) */
    static Boolean status(Activity a) {
        Intent r = shadowOf(a).getResultIntent();
        // Null tells "no result set" apart from a status of false.
        return r == null || !r.hasExtra("status") ? null : r.getBooleanExtra("status", false);
    }

    /** 응답이 없는 쪽을 기다릴 때: ms 동안 메인 루퍼를 돌린다. */
    static void settle(long ms) {
        // waitFor is used as a timer here. The condition becomes true only after ms have passed,
        // and the looper keeps running in the meantime.
        long end = System.currentTimeMillis() + ms;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }
}
