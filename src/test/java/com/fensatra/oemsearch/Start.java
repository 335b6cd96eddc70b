package com.fensatra.oemsearch;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.fensatra.oemsearch.gcm.GcmMessageListenerService;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * 시작 실행기 (issue 8, 테스트 아님): 연락처 앱, 시스템, 푸시 서비스의 몫을 맡아 앱을 한 번 시작하고 단계를 재생하며, 단계마다 보이는 것을 찍고 창을 PNG 로 남긴다.
 * -Dstart=activity:ACTION|broadcast:ACTION|service:Class[/ACTION]|push (점 없는 이름은 com.fensatra.oemsearch. 아래)
 * -Dextras=name=value;.. (name:b=true 는 boolean, push 에서는 데이터 맵)  -Dprefs=name=value;.. (암호화해 저장, ~name 은 NoEncoding)
 * -Dlocation=위도,경도  -Dsteps=tap:아이디;back;grant;deny;bridge:메서드(인자,..)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final String PKG = "com.fensatra.oemsearch";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int broadcasts;
    private int toasts;
    private final Set<Notification> posted = new HashSet<>();
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        StandIn.pointAt(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60"); // 폰에는 늘 있다
        for (String[] p : pairs("prefs")) {
            if (p[0].startsWith("~")) {
                PreferenceUtil.setStringNoEncodingSharedPreference(app, p[0].substring(1), p[1]);
            } else {
                PreferenceUtil.setStringSharedPreference(app, p[0], p[1]);
            }
        }
        if (System.getProperty("location") != null) {
            String[] ll = System.getProperty("location").split(",");
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(Double.parseDouble(ll[0]));
            l.setLongitude(Double.parseDouble(ll[1]));
            l.setTime(System.currentTimeMillis());
            ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            lm.simulateLocation(l);
        }
        String start = System.getProperty("start", "");
        System.out.println("== 0 start " + start);
        deliver(start.split(":")[0], start.substring(start.indexOf(':') + 1));
        settle();
        show(0);
        String[] steps = System.getProperty("steps", "").split(";");
        for (int n = 1; n <= steps.length && !steps[n - 1].isEmpty(); n++) {
            System.out.println("== " + n + " " + steps[n - 1]);
            play(steps[n - 1].trim());
            settle();
            show(n);
        }
    }

    /** 연락처 앱, 시스템, 푸시 서비스가 하듯 한 번 시작한다. */
    @SuppressWarnings("unchecked")
    private void deliver(String kind, String target) throws Exception {
        if (kind.equals("activity")) {
            controller = Robolectric.buildActivity(MainActivity.class, extras(new Intent(action(target)).setClass(app, MainActivity.class)));
            activity = controller.create().get();
            StandIn.pointAt(activity);
            controller.start().postCreate(null).resume().visible();
        } else if (kind.equals("broadcast")) {
            app.sendBroadcast(extras(new Intent(action(target)))); // 매니페스트의 HAReceiver 로 간다
            broadcasts = shadowOf(app).getBroadcastIntents().size();
        } else if (kind.equals("service")) {
            String[] s = target.split("/");
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(PKG + "." + s[0]);
            Intent i = extras(new Intent(app, c));
            i.setAction(s.length > 1 ? action(s[1]) : null);
            Robolectric.buildService(c, i).create().startCommand(0, 1);
        } else if (kind.equals("push")) {
            Bundle data = new Bundle();
            for (String[] p : pairs("extras")) {
                data.putString(p[0], p[1]);
            }
            Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        } else {
            throw new IllegalArgumentException("start " + kind);
        }
    }

    /** 사용자(와 페이지)의 한 단계. */
    private void play(String step) throws Exception {
        if (activity == null) {
            throw new IllegalStateException("steps need -Dstart=activity:ACTION");
        }
        String arg = step.substring(step.indexOf(':') + 1);
        Dialog d = dialog();
        if (step.startsWith("tap:")) {
            // 맨 위 창에서: 대화상자, 아니면 맨 위 화면, 그다음 액티비티
            int id = app.getResources().getIdentifier(arg, "id", PKG);
            id = id != 0 ? id : app.getResources().getIdentifier(arg, "id", "android");
            View v = d != null ? d.findViewById(id) : top() != null ? top().getView().findViewById(id) : null;
            v = v != null || d != null ? v : activity.findViewById(id);
            if (v == null || !v.isShown() || !v.isEnabled()) {
                say("cannot tap " + arg + (v == null ? ": not on top" : ": hidden or disabled"));
            } else {
                v.performClick();
            }
        } else if (step.equals("back")) {
            // 안드로이드처럼 맨 위 창에 down, up 을 보낸다
            Window.Callback w = d != null ? d : activity;
            long t = SystemClock.uptimeMillis();
            w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (step.equals("grant") || step.equals("deny")) {
            ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
            if (r == null || r == answered) {
                say("no permission asked");
                return;
            }
            answered = r;
            int[] results = new int[r.requestedPermissions.length];
            Arrays.fill(results, step.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (step.equals("grant")) {
                shadowOf(app).grantPermissions(r.requestedPermissions);
            }
            // 권한 창이 떠 있는 동안 멈췄다가, 결과를 받고 돌아온다
            controller.pause();
            activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            controller.resume();
        } else if (step.startsWith("bridge:")) {
            WebView web = find(top() != null ? top().getView() : null, WebView.class);
            Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("HA_NativeIF");
            String method = arg.split("\\(")[0];
            String inside = arg.contains("(") ? arg.substring(arg.indexOf('(') + 1, arg.lastIndexOf(')')) : "";
            Object[] args = inside.isEmpty() ? new Object[0] : inside.split(",", -1);
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    say("returned " + m.invoke(bridge, args));
                    return;
                }
            }
            say("no HA_NativeIF." + method + " with " + args.length + " arguments on top");
        } else {
            throw new IllegalArgumentException("step " + step);
        }
    }

    /** 진행 중인 요청이 끝나게 한다: 시계를 실제 시간만큼 흘리며 메인 루퍼를 돌리다가, 1.5초 동안 할 일이 없으면(최대 20초) 멈춘다. */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long last = System.currentTimeMillis();
        long quiet = last;
        long end = last + 20000;
        while (last - quiet < 1500 && last < end) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            if (!main.isIdle()) {
                main.idle();
                quiet = now;
            }
        }
    }

    /** 사람이 보는 것: 맨 위 화면과 글자, 웹뷰, 대화상자, 토스트, 알림, 방송, 시작된 화면과 서비스, 결과, 창의 PNG. */
    private void show(int n) throws Exception {
        Fragment f = top();
        if (f != null) {
            say("screen " + f.getClass().getSimpleName() + " (" + f.getTag() + ")");
            texts(f.getView());
            WebView web = find(f.getView(), WebView.class);
            ShadowWebView sw = web == null ? null : shadowOf(web);
            if (sw != null && sw.getLastLoadedUrl() != null) {
                say("web url " + sw.getLastLoadedUrl());
            }
            String html = sw == null ? null : sw.getLastLoadDataWithBaseURL() != null ? sw.getLastLoadDataWithBaseURL().data
                    : sw.getLastLoadData() != null ? sw.getLastLoadData().data : null;
            if (html != null) {
                say("web html " + html.substring(0, Math.min(200, html.length())).replaceAll("\\s+", " "));
            }
        }
        Dialog d = dialog();
        if (d != null) {
            say("dialog");
            texts(d.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification no : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (posted.add(no)) {
                say("notification " + no.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + no.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (List<Intent> sent = shadowOf(app).getBroadcastIntents(); broadcasts < sent.size(); broadcasts++) {
            say("broadcast" + describe(sent.get(broadcasts)));
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            say("started activity" + describe(i));
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            say("started service" + describe(i));
        }
        if (activity == null) {
            return;
        }
        Intent result = shadowOf(activity).getResultIntent();
        if (result != null || activity.isFinishing()) {
            say("result" + (result == null ? " none" : describe(result)) + (activity.isFinishing() ? ", finishing" : ""));
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        File png = new File(System.getProperty("buildDir", "target"), "start/step-" + n + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("png " + png.getAbsolutePath());
    }

    private Fragment top() {
        return activity == null ? null : activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** 보이는 글자, 그리고 글자 없이 누를 수 있는 뷰의 아이디. */
    private void texts(View v) {
        if (v == null || !v.isShown()) {
            return;
        }
        String id = v.getId() != View.NO_ID && v.getId() >>> 24 != 0 ? app.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            say("  \"" + ((TextView) v).getText().toString().replace('\n', ' ') + "\"" + (id != null ? " #" + id : "") + (v.isEnabled() ? "" : " (disabled)"));
        } else if (v.isClickable() && id != null) {
            say("  [#" + id + "]");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i));
        }
    }

    private static <T> T find(View v, Class<T> type) {
        T found = type.isInstance(v) ? type.cast(v) : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type);
        }
        return found;
    }

    private static String describe(Intent i) {
        StringBuilder s = new StringBuilder(i.getAction() != null ? " " + i.getAction() : "");
        if (i.getComponent() != null) {
            s.append(" -> ").append(i.getComponent().getShortClassName());
        }
        if (i.getData() != null) {
            s.append(' ').append(i.getData());
        }
        Bundle b = i.getExtras();
        for (String k : b == null ? new HashSet<String>() : b.keySet()) {
            Object v = b.get(k);
            s.append(' ').append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return s.toString();
    }

    private static void say(String line) {
        System.out.println("  " + line);
    }

    private static String action(String name) {
        return name.contains(".") ? name : PKG + "." + name;
    }

    private static Intent extras(Intent i) {
        for (String[] p : pairs("extras")) {
            if (p[0].endsWith(":b")) {
                i.putExtra(p[0].substring(0, p[0].length() - 2), Boolean.parseBoolean(p[1]));
            } else {
                i.putExtra(p[0], p[1]);
            }
        }
        return i;
    }

    private static List<String[]> pairs(String property) {
        List<String[]> list = new ArrayList<>();
        for (String p : System.getProperty(property, "").split(";")) {
            if (p.contains("=")) {
                list.add(p.trim().split("=", 2));
            }
        }
        return list;
    }
}
