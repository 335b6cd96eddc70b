/*
 * Runs MainActivity once from system properties, replays a list of steps and prints what a person
 * would see after each, saving the screen as a PNG. run seeds permissions, preferences and a GPS
 * fix, hands the start spec to deliver, then calls play, settle and show for each step. settle
 * advances the clock in real time while draining the main looper until it goes quiet; show prints
 * the top fragment, dialog, overlay windows, new toasts, notifications and broadcasts, then starts
 * any launched MainActivity or own-package service and shows again. The controller, the
 * printed-broadcast and toast counters, the posted notifications, the last answered permission
 * request and the live services carry across steps so each event is reported once.
 */
package com.fensatra.oemsearch;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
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
import org.robolectric.android.controller.ServiceController;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * 시작 실행기 (테스트 아님): 연락처 앱, 시스템, 푸시 서비스의 몫을 맡아 앱을 한 번 시작하고 단계를 재생하며, 단계마다 보이는 것을 찍고 창을 PNG 로 남긴다.
 * -Dstart=activity:ACTION|broadcast:ACTION|service:Class[/ACTION]|push (점 없는 이름은 com.fensatra.oemsearch. 아래)
 * -Dextras=name=value;.. (name:b=true 는 boolean, push 에서는 데이터 맵)  -Dprefs=name=value;.. (암호화해 저장, ~name 은 NoEncoding)
 * -Dlocation=위도,경도  -Dgranted=CALL_PHONE,.. (시작 전에 가진 권한)
 * -Dsteps=tap:아이디;back;grant;deny;bridge:메서드(인자,..);intent:ACTION(name=value,..)  (\; 는 글자 ;)
 * 앱이 시작한 이 앱의 서비스와 MainActivity 는 시스템처럼 곧바로 실행한다.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Package name used to prefix bare action, class and resource names.
     */
    private static final String PKG = "com.fensatra.oemsearch";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced together with activity whenever open builds a new instance; both stay null until an
     * activity is started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Index of the first broadcast not yet printed; deliver sets it past the starting broadcast so
     * that one is not echoed back.
     */
    private int broadcasts;
    /**
     * Number of toasts already reported; only the latest text is printed, so several toasts within
     * one step appear as a single line.
     */
    private int toasts;
    /**
     * Notifications already printed; a notification is reported only when add returns true for it.
     */
    private final Set<Notification> posted = new HashSet<>();
    /**
     * The permission request last answered by grant or deny; finding the same request again
     * reports that none was asked instead of answering it twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Live services keyed by class name in creation order; a repeated start reuses the controller,
     * so onCreate runs once per service as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * startId handed to onStartCommand, incremented before each start and never reset, so the
     * first start gets 1.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // The server address is set before anything starts, so the first requests already go to
        // StandIn.SERVER.
        StandIn.pointAt(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60"); // 폰에는 늘 있다
        // An empty property splits into one empty string, hence the isEmpty check; a bare name
        // such as CALL_PHONE gets the android.permission. prefix, while a name containing a dot is
        // used as is.
        for (String p : System.getProperty("granted", "").split(",")) {
            if (!p.isEmpty()) {
                shadowOf(app).grantPermissions(p.contains(".") ? p : "android.permission." + p);
            }
        }
        // A leading ~ selects the unencrypted store: ~token=x saves x under token, while token=x
        // is saved encrypted.
        for (String[] p : pairs(System.getProperty("prefs", ""), ";")) {
            if (p[0].startsWith("~")) {
                PreferenceUtil.setStringNoEncodingSharedPreference(app, p[0].substring(1), p[1]);
            } else {
                PreferenceUtil.setStringSharedPreference(app, p[0], p[1]);
            }
        }
        // The GPS provider is enabled and a fix stamped with the current time is injected before
        // the start, so a recent location is already available.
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
        // broadcast:HA_X splits into kind broadcast and target HA_X; with no colon, indexOf
        // returns -1 and both kind and target are the whole string, so a bare push works and other
        // bare words are rejected.
        deliver(start.split(":")[0], start.substring(start.indexOf(':') + 1));
        settle();
        show(0);
        List<String> steps = split(System.getProperty("steps", ""), ";");
        // The loop stops at the first empty step, so an empty steps property runs nothing and a
        // trailing ; is ignored.
        for (int n = 1; n <= steps.size() && !steps.get(n - 1).isEmpty(); n++) {
            System.out.println("== " + n + " " + steps.get(n - 1));
            play(steps.get(n - 1).trim());
            settle();
            show(n);
        }
    }

    /** 연락처 앱, 시스템, 푸시 서비스가 하듯 한 번 시작한다. */
    private void deliver(String kind, String target) throws Exception {
        List<String[]> extras = pairs(System.getProperty("extras", ""), ";");
        if (kind.equals("activity")) {
            // activity: an explicit intent to MainActivity whose action is expanded by action,
            // carrying the parsed extras.
            open(extras(new Intent(action(target)).setClass(app, MainActivity.class), extras));
        } else if (kind.equals("broadcast")) {
            app.sendBroadcast(extras(new Intent(action(target)), extras)); // 매니페스트의 HAReceiver 로 간다
            // Records the broadcasts sent so far, so show prints only what the app sends
            // afterwards.
            broadcasts = shadowOf(app).getBroadcastIntents().size();
        } else if (kind.equals("service")) {
            String[] s = target.split("/");
            Intent i = extras(new Intent().setClassName(app, PKG + "." + s[0]), extras);
            // service:Name/ACTION names a class under the package with an optional action; with no
            // slash the action is null.
            service(i.setAction(s.length > 1 ? action(s[1]) : null));
        } else if (kind.equals("push")) {
            Bundle data = new Bundle();
            for (String[] p : extras) {
                data.putString(p[0], p[1]);
            }
            // push: the extras become the string data of a RemoteMessage given directly to
            // onMessageReceived of a freshly created service, which is not added to services.
            Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        } else {
            throw new IllegalArgumentException("start " + kind);
        }
    }

    /** 시스템이 singleTask 화면에 하듯: 없거나 끝나는 중이면 새로 띄우고, 아니면 onNewIntent 뒤 다시 resume. */
    private void open(Intent i) {
        // A live activity receives the intent through onNewIntent between pause and resume, as the
        // system does for singleTask.
        if (activity != null && !activity.isFinishing()) {
            controller.pause().newIntent(i).resume();
            return;
        }
        if (activity != null) {
            // A finishing activity is torn down completely before a new one is built, so only one
            // instance is live at a time.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class, i);
        activity = controller.create().get();
        // pointAt runs again after create because onCreate writes its own serveraddress; without
        // it, requests would leave StandIn.SERVER.
        StandIn.pointAt(activity);
        // postCreate, resume and visible attach the views, so they can be tapped and drawn into
        // the PNG.
        controller.start().postCreate(null).resume().visible();
    }

    /** 시스템이 하듯 서비스를 (없으면 만들어) onStartCommand 로 실행한다. */
    @SuppressWarnings("unchecked")
    private void service(Intent i) throws ClassNotFoundException {
        // Assumes an explicit component; deliver and show pass only intents with a component set.
        ServiceController<? extends Service> c = services.get(i.getComponent().getClassName());
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i).create();
            services.put(i.getComponent().getClassName(), c);
        }
        // Every start uses flags 0 and the next startId, even on an existing service.
        c.withIntent(i).startCommand(0, ++startId);
    }

    /** 사용자(와 페이지)의 한 단계. */
    private void play(String step) throws Exception {
        // For a step without a colon such as back, arg is the whole step; name drops any argument
        // list and inside is the text between the first ( and the last ), so bridge:call(1,2)
        // gives name call and inside 1,2.
        String arg = step.substring(step.indexOf(':') + 1);
        String name = arg.split("\\(")[0];
        String inside = arg.contains("(") ? arg.substring(arg.indexOf('(') + 1, arg.lastIndexOf(')')) : "";
        Dialog d = dialog();
        List<View> windows = windows();
        // The dialog and overlay windows are read once before acting; over is the topmost app
        // window, if there is one.
        View over = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        if (step.startsWith("tap:")) {
            // 맨 위 창에서: 앱이 띄운 창(밖의 터치는 뒤로 간다), 대화상자, 아니면 맨 위 화면, 그다음 액티비티
            int id = app.getResources().getIdentifier(arg, "id", PKG);
            // The id is looked up first among the app's resources, then among android's, so
            // framework ids such as button1 also work.
            id = id != 0 ? id : app.getResources().getIdentifier(arg, "id", "android");
            View v = over != null ? over.findViewById(id) : null;
            v = v != null ? v : d != null ? d.findViewById(id) : top() != null ? top().getView().findViewById(id) : null;
            // Search order is the top overlay window, the showing dialog, then the top fragment's
            // view; the activity itself is searched only when no dialog is showing, so a dialog
            // blocks taps on the views beneath it.
            v = v != null || d != null || activity == null ? v : activity.findViewById(id);
            // Hidden or disabled views are reported instead of clicked, matching what a user could
            // actually press.
            if (v == null || !v.isShown() || !v.isEnabled()) {
                say("cannot tap " + arg + (v == null ? ": not on top" : ": hidden or disabled"));
            } else {
                v.performClick();
            }
        } else if (step.equals("back")) {
            // 안드로이드처럼 맨 위 창에 down, up 을 보낸다
            Window.Callback w = d != null ? d : activity;
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // Down and up share the same time t, like a single quick press.
                KeyEvent key = new KeyEvent(t, t, action, KeyEvent.KEYCODE_BACK, 0);
                if (over != null) {
                    over.dispatchKeyEvent(key);
                } else if (w != null) {
                    w.dispatchKeyEvent(key);
                }
            }
        } else if (step.startsWith("intent:")) {
            // 연락처 앱이 떠 있는 화면에 다시 보내는 인텐트
            open(extras(new Intent(action(name)).setClass(app, MainActivity.class), pairs(inside, ",")));
        } else if (step.equals("grant") || step.equals("deny")) {
            ShadowActivity.PermissionsRequest r = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
            // Without an activity, with no request, or with one already answered, nothing is
            // delivered.
            if (r == null || r == answered) {
                say("no permission asked");
                return;
            }
            answered = r;
            int[] results = new int[r.requestedPermissions.length];
            // Every requested permission gets the same result; grant also records them as held so
            // later permission checks see them.
            Arrays.fill(results, step.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (step.equals("grant")) {
                shadowOf(app).grantPermissions(r.requestedPermissions);
            }
            // 권한 창이 떠 있는 동안 멈췄다가, 결과를 받고 돌아온다
            controller.pause();
            // onRequestPermissionsResult is called directly, between the pause and resume that
            // stand for the system permission window.
            activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            controller.resume();
        } else if (step.startsWith("bridge:")) {
            WebView web = find(top() != null ? top().getView() : null, WebView.class);
            // The bridge is the object registered under HA_NativeIF on the first WebView found in
            // the top fragment's view.
            Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("HA_NativeIF");
            // split with -1 keeps trailing empty arguments, so f(a,) passes two arguments, a and
            // an empty string.
            String[] given = inside.isEmpty() ? new String[0] : inside.split(",", -1);
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                // The first public method, in getMethods order, whose name matches and whose
                // parameters all convert is invoked; an overload that fails to convert is skipped.
                Object[] args = m.getName().equals(name) ? convert(m.getParameterTypes(), given) : null;
                if (args != null) {
                    // The printed value is whatever invoke returns, null for a void method.
                    say("returned " + m.invoke(bridge, args));
                    return;
                }
            }
            say("no HA_NativeIF." + name + " taking (" + inside + ") on top");
        } else {
            throw new IllegalArgumentException("step " + step);
        }
    }

    /** 인자를 매개변수의 타입으로 (double, int, boolean, [a|b] 는 String[]); 받지 못하면 null. */
    private static Object[] convert(Class<?>[] types, String[] given) {
        // A different argument count rejects the method at once.
        if (types.length != given.length) {
            return null;
        }
        Object[] args = new Object[given.length];
        try {
            for (int k = 0; k < given.length; k++) {
                String a = given[k];
                if (types[k] == double.class) {
                    args[k] = Double.parseDouble(a.trim());
                } else if (types[k] == int.class) {
                    args[k] = Integer.parseInt(a.trim());
                } else if (types[k] == boolean.class && a.trim().matches("true|false")) {
                    args[k] = Boolean.parseBoolean(a.trim());
                } else if (types[k] == String[].class && a.startsWith("[") && a.endsWith("]")) {
                    // [] gives an empty array and [a|b] gives {a, b}; -1 keeps empties, so [a||]
                    // gives {a, "", ""}.
                    args[k] = a.length() == 2 ? new String[0] : a.substring(1, a.length() - 1).split("\\|", -1);
                } else if (types[k] == String.class) {
                    // Strings are passed untrimmed, so spaces around them reach the method.
                    args[k] = a;
                } else {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            // A malformed number rejects this method instead of failing the whole step.
            return null;
        }
        return args;
    }

    /** 진행 중인 요청이 끝나게 한다: 시계를 실제 시간만큼 흘리며 메인 루퍼를 돌리다가, 1.5초 동안 할 일이 없으면(최대 20초) 멈춘다. */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long last = System.currentTimeMillis();
        long quiet = last;
        long end = last + 20000;
        // Ends once 1500 ms pass with no pending work, or after 20 s in total; quiet is reset each
        // time the looper had something to run.
        while (last - quiet < 1500 && last < end) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            // The system clock moves by the real elapsed time, so delayed messages fall due; after
            // three 50 ms sleeps about 150 ms have been advanced.
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            if (!main.isIdle()) {
                main.idle();
                quiet = now;
            }
        }
        // 스스로 멈춘 서비스는 시스템이 없앤다
        for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext(); ) {
            ServiceController<? extends Service> c = i.next();
            // A service that called stopSelf is destroyed and dropped from the map, so a later
            // start builds it again from onCreate.
            if (shadowOf(c.get()).isStoppedBySelf()) {
                say("stopped service " + c.get().getClass().getSimpleName());
                c.destroy();
                i.remove();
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
            // Prints the URL of loadUrl, then up to the first 200 characters of HTML from
            // loadDataWithBaseURL or else loadData, with whitespace collapsed to keep one line.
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
        List<View> windows = windows();
        for (View w : windows) {
            say("window " + ((WindowManager.LayoutParams) w.getLayoutParams()).getTitle());
            texts(w);
        }
        // The toast count only grows, so a change since the last show means at least one new
        // toast.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification no : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // add returns false for notifications printed before, so each is printed once.
            if (posted.add(no)) {
                say("notification " + no.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + no.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // broadcasts walks the recorded list from where the last call stopped, printing each
        // broadcast once.
        for (List<Intent> sent = shadowOf(app).getBroadcastIntents(); broadcasts < sent.size(); broadcasts++) {
            say("broadcast" + describe(sent.get(broadcasts)));
        }
        // 시스템처럼, 이 앱의 MainActivity 와 서비스는 차례로 실행한다
        List<Intent> screens = new ArrayList<>();
        List<Intent> ours = new ArrayList<>();
        // Draining getNextStartedActivity consumes each intent; an implicit intent is resolved
        // through the package manager to find those aimed at MainActivity.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            say("started activity" + describe(i));
            ComponentName c = i.getComponent() != null ? i.getComponent() : i.resolveActivity(app.getPackageManager());
            if (c != null && c.getClassName().equals(MainActivity.class.getName())) {
                screens.add(i);
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            say("started service" + describe(i));
            // Only services with an explicit component in this package are run; any others are
            // printed but not started.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(PKG)) {
                ours.add(i);
            }
        }
        Intent result = activity == null ? null : shadowOf(activity).getResultIntent();
        // The result line is printed when a result intent was set or the activity is finishing.
        if (result != null || activity != null && activity.isFinishing()) {
            say("result" + (result == null ? " none" : describe(result)) + (activity.isFinishing() ? ", finishing" : ""));
        }
        // No PNG is written when there is neither an activity nor an overlay window.
        if (activity != null || !windows.isEmpty()) {
            // The PNG is taken before relaunching, so it shows the screen that issued the starts.
            png(n, d, windows);
        }
        for (Intent i : screens) {
            open(i);
        }
        for (Intent i : ours) {
            service(i);
        }
        // After running started screens or services, settling and calling show again with the same
        // n reports their effects under the same step, overwriting its PNG; this repeats for as
        // long as each pass starts another.
        if (!screens.isEmpty() || !ours.isEmpty()) {
            settle();
            show(n);
        }
    }

    /** 화면 크기의 PNG: 액티비티, 대화상자, 앱이 띄운 창을 차례로 겹친다. */
    private void png(int n, Dialog d, List<View> windows) throws Exception {
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The bitmap follows the @Config qualifiers: 360 by 640 dp at xhdpi, twice the base
        // density, gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (activity != null) {
            activity.getWindow().getDecorView().draw(canvas);
        } else {
            canvas.drawColor(0xff404040); // 뒤의 홈 화면
        }
        List<View> layers = new ArrayList<>(windows);
        if (d != null) {
            // With a dialog showing, a translucent black layer is drawn over the activity, and the
            // dialog's decor is put under the app windows as the lowest layer.
            canvas.drawColor(0x99000000);
            layers.add(0, d.getWindow().getDecorView());
        }
        for (View v : layers) {
            canvas.save();
            // Each layer is centred; for example, a 600 px wide dialog on a 720 px screen is
            // shifted 60 px to the right.
            canvas.translate((screen.widthPixels - v.getWidth()) / 2f, (screen.heightPixels - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        // Written under the buildDir property, or target by default, as start/step-n.png; a later
        // pass with the same n overwrites it.
        File png = new File(System.getProperty("buildDir", "target"), "start/step-" + n + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("png " + png.getAbsolutePath());
    }

    private Fragment top() {
        // The fragment in fragment_container serves as the app's current screen; without an
        // activity there is none.
        return activity == null ? null : activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** 앱이 WindowManager 로 띄운 창 (액티비티와 대화상자 위), 아래에서 위로. */
    private static List<View> windows() {
        List<View> list = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Keeps only views whose window type is at or above FIRST_SYSTEM_WINDOW, which leaves
            // out application windows such as the activity and its dialogs.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                list.add(v);
            }
        }
        return list;
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is seen, and only while it is showing; an older dialog still on
        // screen beneath it is ignored.
        return d != null && d.isShowing() ? d : null;
    }

    /** 보이는 글자, 그리고 글자 없이 누를 수 있는 뷰의 아이디. */
    private void texts(View v) {
        // isShown covers the ancestors too, so a hidden group stops the descent into all its
        // children.
        if (v == null || !v.isShown()) {
            return;
        }
        // Only resource ids, whose top 8 bits hold a nonzero package id, are named; ids from
        // View.generateViewId have those bits zero and are left unnamed.
        String id = v.getId() != View.NO_ID && v.getId() >>> 24 != 0 ? app.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces so each view prints on one line, and a disabled view is
            // marked as such.
            say("  \"" + ((TextView) v).getText().toString().replace('\n', ' ') + "\"" + (id != null ? " #" + id : "") + (v.isEnabled() ? "" : " (disabled)"));
        } else if (v.isClickable() && id != null) {
            say("  [#" + id + "]");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i));
        }
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first: the view itself is checked first, then the children in order, returning the
        // first match.
        T found = type.isInstance(v) ? type.cast(v) : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type);
        }
        return found;
    }

    private static String describe(Intent i) {
        // The action comes first, then the component's short class name, the data URI and every
        // extra; array extras are expanded with Arrays.toString.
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
        // A name containing a dot is taken as a full action; any other name gets PKG and a dot in
        // front.
        return name.contains(".") ? name : PKG + "." + name;
    }

    private static Intent extras(Intent i, List<String[]> pairs) {
        for (String[] p : pairs) {
            // name:b=true puts the boolean true under name; every other value is stored as a
            // string.
            if (p[0].endsWith(":b")) {
                i.putExtra(p[0].substring(0, p[0].length() - 2), Boolean.parseBoolean(p[1]));
            } else {
                i.putExtra(p[0], p[1]);
            }
        }
        return i;
    }

    private static List<String[]> pairs(String text, String separator) {
        List<String[]> list = new ArrayList<>();
        for (String p : split(text, separator)) {
            if (p.contains("=")) {
                // Entries without = are dropped; splitting at the first = lets values contain =,
                // and the trim applies only to the whole pair, so " a = b " gives key "a " and
                // value " b".
                list.add(p.trim().split("=", 2));
            }
        }
        return list;
    }

    /** 나눈다; \; 는 나누지 않는 글자 ; 이다. */
    private static List<String> split(String text, String separator) {
        List<String> list = new ArrayList<>();
        // The lookbehind stops a backslash-escaped separator from splitting and -1 keeps empty
        // trailing entries, so a\;b;c gives a;b and c; only \; is unescaped, even when splitting
        // on commas.
        for (String p : text.split("(?<!\\\\)" + separator, -1)) {
            list.add(p.replace("\\;", ";"));
        }
        return list;
    }
}
