/*
 * Hosts every screen of the app in one fragment container. onResume reads the action of the
 * current intent and sends it to the terms, cancel, guide, permission, push or web-view screens,
 * then sets the action to "none" so it runs only once. The query list built there is shared state:
 * fragments read it through getQueryList, and sendCallEvent and showNetworkErrorPopup read it by
 * index. A GoogleApiClient built in onCreate connects in onStart, starts fused location updates in
 * onConnected and saves each fix for getCurrentLocationFused. Most popups share one dialog field
 * so they do not stack.
 */
package com.fensatra.oemsearch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fensatra.oemsearch.api.GcmPayload;
import com.fensatra.oemsearch.api.requestAppVersionResult;
import com.fensatra.oemsearch.api.requestGCM;
import com.fensatra.oemsearch.api.requestGCMResult;
import com.fensatra.oemsearch.api.requestTermDetailResult;
import com.fensatra.oemsearch.defines.Defines;
import com.fensatra.oemsearch.gcm.RegistrationIntentService;
import com.fensatra.oemsearch.network.registerFCM;
import com.fensatra.oemsearch.network.requestSearchAppVersion;
import com.fensatra.oemsearch.network.requestTermAgreeCancel;
import com.fensatra.oemsearch.util.DeviceUtil;
import com.fensatra.oemsearch.util.IntentUtil;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.ProxySettings;
import com.fensatra.oemsearch.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = "MainActivity";
    /**
     * Action of the broadcast that carries the STATUS extra: onUserLeaveHint sends true when the
     * guide is on top, and deleteData sends false after the service is switched off.
     */
    public static final String ACTION_HA_STATISTIC_CLIENT_RESULT = "com.fensatra.oemsearch.HA_STATISTIC_CLIENT.RESULT";
    public static final String STATUS = "status";
    /**
     * Fixed-position list built in onResume from the intent extras. Position 1 holds the POI id,
     * which picks the screen (bridge, home, notice, push, pushhome or any other value). Other
     * methods read entries by index, so the order must be kept when entries are added or removed.
     */
    public ArrayList<String> query;
    /**
     * Missing runtime permissions collected by checkPermissions. requestPermission sends exactly
     * this array, so checkPermissions must have returned false first; until then the field is
     * null.
     */
    private String[] permissionList;
    /**
     * Latest fix from the fused provider, set by onConnected, onLocationChanged and
     * getCurrentLocationFused.
     */
    protected Location mLastLocation;

    private boolean isSEARCHVIEW;
    private View mCustomActionbar = null;
    /**
     * Number stored by setCallNumber and dialed in onRequestPermissionsResult once CALL_PHONE is
     * granted; the "tel:" prefix is added there when it is missing.
     */
    private String callAfterPermission;
    private boolean mRequestingLocationUpdates = false;
    /**
     * Set by showPopup when a thirdWebPageFragment is on top; it makes that popup cancelable and
     * makes its back key and OK button pop the back stack.
     */
    private boolean popback;
    /**
     * True from onResume until onPause; read through getActivityActive.
     */
    private boolean activityActive;
    private View progressBarBackGround;
    private ProgressBar spinnerMain;

    /**
     * Set when the GPS popup sends the user to location settings. The next onResume skips intent
     * handling once and clears the flag, so coming back from settings does not replay the current
     * action.
     */
    private boolean dontUpdate = false;
    /**
     * Set when the user leaves while the main web view is on top; read back through
     * getRecallOEMAddress.
     */
    private boolean recallOEMAddress;
    /**
     * Follows the system auto-rotate switch while the activity is alive: sensor orientation when
     * the switch is on, portrait when it is off. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.d("rotationObserver " + selfChange);
            // A missing setting reads as 0, so a device without the value stays in portrait.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                // on 일때
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                // off일때
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    /**
     * Decided again for each network error popup: true makes its OK button and back key close the
     * app, false makes them pop one layer of the back stack.
     */
    private boolean checkRemovePopup;
    /**
     * Push content copied from the HA_PUSHPOPUP intent, kept so the popup can still be shown after
     * the permission screen grants location.
     */
    private GcmPayload payload;

    /**
     * Handler and runnable for the 10-second progress timeout. stopKtProgressTimeout sets both to
     * null, so the next start creates new ones.
     */
    private Handler kthandler;
    private Runnable KtProgressRunnable;

    /**
     * Same pair for the 5-second network timeout armed by startNetworkTimeout.
     */
    private Handler handler;
    private Runnable loadFailRunnable;
    /**
     * showNetworkTimeout turns true when the timeout popup appears: the OK button of showPopup
     * then does not close the app, and onPause leaves the popup up. showKtProgressTimeout records
     * that the progress timeout fired.
     */
    private boolean showNetworkTimeout;
    private boolean showKtProgressTimeout;

    /**
     * Set through setPOINetworkPopup. It keeps the shared alert up across onPause and changes how
     * showNetworkErrorPopup ends.
     */
    private boolean setPOINetworkPopup;
    private ProxySettings proxySettings;

    /**
     * Remembers that a push popup is waiting for the location permission;
     * onRequestPermissionsResult shows it and clears the flag.
     */
    private boolean showPushPopup;

    /**
     * Sets up the window for the incoming action and inflates the layout. Without a network it
     * ends at once, except for HA_STATISTIC_CLIENT, which reports the failure itself in onResume.
     * It then builds the location client and writes the preferences that onResume and
     * removeAllInformation rely on. The screen to show is chosen later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        intent.getType();
        // HA_SHOWTERMS appears as a dimmed window without a title over the caller. requestFeature
        // must run before setContentView further down, or the platform throws.
        if (action.equals("com.fensatra.oemsearch.HA_SHOWTERMS")) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
            mWindowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            mWindowParams.dimAmount = 0.7f;
            getWindow().setAttributes(mWindowParams);
        } else if (action.equals("com.fensatra.oemsearch.QUITAPP")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }

        /* 스테이터스바 전용 설정 */
        Window w = getWindow();
        // Lets the window draw the status bar background, so the color set next takes effect on
        // API 21 and later.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorindicator));
        }

        /* 레이아웃 컨텐츠 부분 */
        setContentView(R.layout.activity_main);
        // The spinner and its backdrop serve every fragment through showProgressBarMain and
        // hideProgressBarMain.
        spinnerMain = (ProgressBar) findViewById(R.id.progressBarMain);
        progressBarBackGround = findViewById(R.id.progressBarBackGround);
        // With both dialog references cleared, the guards that test for null or not showing let
        // the first popup through.
        showCategoryAlert = null;
        showGPSAlert = null;

        /* 인터넷 사용 불가능 상황 처리 */
        if (!DeviceUtil.isNetworkActive(this) && !intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_STATISTIC_CLIENT")) {
            Toast.makeText(this, getResources().getString(R.string.network_not_active), Toast.LENGTH_LONG).show();
            this.finish();
        }

        /* 위치정보 시작 */
        mGoogleApiClient = null;
        showNetworkTimeout = false;
        showKtProgressTimeout = false;
        setEmergencyPopup = false;
        setPOINetworkPopup = false;

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The observer covers later changes to auto-rotate, and the check right after applies the
        // current value once at start.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // on 일때
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // off일때
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Each new instance starts with these flags cleared; onResume needs dontUpdate to be false
        // to handle the first intent.
        dontUpdate = false;
        recallOEMAddress = false;
        activityActive = true;
        showPushPopup = false;
        // Marks the build as commercial, which onResume turns into Defines.Commercial. The server
        // address written next is one of the two values removeAllInformation keeps.
        PreferenceUtil.setStringNoEncodingSharedPreference(this, "iscommical", "true");
        PreferenceUtil.setStringNoEncodingSharedPreference(this, "serveraddress", "https://api-server.example:8443");
    }

    /**
     * onResume reads only getIntent, so a new intent sent to the running activity replaces it
     * there. QUITAPP is handled here at once and is never stored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if ((action != null) && action.equals("com.fensatra.oemsearch.QUITAPP")) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setIntent(intent);
        }


    }

    /**
     * Runs when the user leaves on their own, for example with the home key. The terms dialog
     * reports false and closes. The cancel dialog reports true unless its service-off choice is
     * checked, then closes. The guide broadcasts status true, reports true and closes. A main web
     * view on top only sets recallOEMAddress.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d(TAG, "onUserLeaveHint");
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof TermDialogFragment) {
            ((TermDialogFragment) f).setCallAddressBook(true);
            sendTermAgreeResultToOEM(false);
        } else if (f instanceof TermCancelDialogFragment) {
            ((TermCancelDialogFragment) f).setCallAddressBook(true);
            if (!((TermCancelDialogFragment) f).getCheckServiceOff()) {
                sendTermAgreeResultToOEM(true);
            }
        } else if (f instanceof TermGuideFragment) {
            Intent resultIntent = new Intent();
            resultIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            resultIntent.setAction(ACTION_HA_STATISTIC_CLIENT_RESULT);
            // Targets the contacts package directly; FLAG_INCLUDE_STOPPED_PACKAGES lets the
            // broadcast reach that package even while it is in the stopped state.
            resultIntent.setPackage("com.android.contacts");
            resultIntent.putExtra(STATUS, true);
            sendBroadcast(resultIntent);
            sendTermAgreeResultToOEM(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        } else if (f instanceof webviewFragment) {
            setRecallOEMAddress(true);
        }

        // Both terms screens close the activity here, after the result for each was set above.
        if ((f instanceof TermDialogFragment) || (f instanceof TermCancelDialogFragment)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }

    /**
     * Dismisses the shared alert when leaving, except the popups that must still be up on return:
     * the network timeout, the emergency popup and the POI network popup.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again in onResume; fragments read it to tell whether the activity
        // is in the foreground.
        activityActive = false;
        if (showCategoryAlert != null) {
            if (!showNetworkTimeout&&!setEmergencyPopup&&!getPOINetworkPopup())
            showCategoryAlert.dismiss();
        }
    }

    /**
     * Handles the pending intent action once. It picks the server mode, closes the app when
     * roaming or without a SIM, shows the screen for the action, then resets the action to "none".
     * The fragments, query list and preferences set here are what later callbacks read.
     */
    @Override
    public void onResume() {
        super.onResume();
        activityActive = true;
        Intent intent = getIntent();
        String action = intent.getAction();
        intent.getType();
        String serverSelect;

        Log.d(TAG, "ONRESUME");

        /*
         * 운영시, 개발시 서버 선택
         */
        serverSelect = PreferenceUtil.getStringNoEncodingSharedPreference(this, "iscommical");
        if (serverSelect.equals("true")) {
            Defines.Commercial = true;
        } else {
            Defines.Commercial = false;
        }
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // HA_STATISTIC_CLIENT is left out because it must still send its result back to the
        // caller.
        if ((telephonyManager != null) && (!intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_STATISTIC_CLIENT"))) {
            if (telephonyManager.isNetworkRoaming() || (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }
        }

        // These two actions bring their own screens, so the main spinner is hidden; the guide is
        // also locked to portrait.
        if ((action.equals("com.fensatra.oemsearch.HA_STATISTIC_CLIENT")) || (action.equals("com.fensatra.oemsearch.HA_SHOW_GUIDE"))) {
            try {
                spinnerMain.setVisibility(View.GONE);
                if (action.equals("com.fensatra.oemsearch.HA_SHOW_GUIDE")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // dontUpdate skips one resume (see showGpsPopupTwoBtn), and "none" means the intent was
        // already handled.
        if (!dontUpdate && !action.equals("none")) {
            // A VIEW intent is treated exactly like HA_SEARCHVIEW.
            if (action.equals("android.intent.action.VIEW")) {
                action = "com.fensatra.oemsearch.HA_SEARCHVIEW";
            }
            // Top fragment at the start of routing; the HA_PUSHPOPUP branch later reads it again.
            Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);

            if (action.equals("com.fensatra.oemsearch.HA_SEARCHVIEW")) {
                try {
                    // The extras read below come from the caller; any missing one is null and
                    // lands in the query as null.
                    String ctn = intent.getStringExtra("ctn");
                    intent.getStringExtra("appkey");
                    String hash = intent.getStringExtra("hash");
                    String Query = intent.getStringExtra("Query");
                    String POI_ID = intent.getStringExtra("poi_id");
                    // A missing or empty poi_id falls back to "home", which shows the terms or
                    // permission screen below.
                    if ((POI_ID == null) || POI_ID.isEmpty()) {
                        POI_ID = "home";
                    }
                    getWindow().setTitle("번호안내 서비스");

                    // Only a hash longer than 10 characters is saved, so a short or missing extra
                    // keeps the one already stored.
                    if ((hash != null) && (hash.length() > 10)) {
                        PreferenceUtil.setStringNoEncodingSharedPreference(this, "CTN_IMSI_HASH", hash);
                    }
                    // A ctn longer than 8 characters is saved only when none is stored yet; an
                    // existing value is never replaced on this path.
                    if ((ctn != null) && (ctn.length() > 8)) {
                        String savedCtn = PreferenceUtil.getStringSharedPreference(this, "CTN");
                        if ((savedCtn == null) || savedCtn.isEmpty()) {
                            PreferenceUtil.setStringSharedPreference(this, "CTN", ctn);
                        }
                        Log.d(TAG, "home ctn " + ctn);
                    }
                    String X;
                    String Y;
                    // The home screen has no target point, so it sends "0" and "0". Other screens
                    // read X and Y as strings; when the sender put doubles, the cast throws and
                    // the double extras are turned into text, e.g. 127.5 becomes "127.5", and a
                    // missing one becomes "0.0".
                    if (POI_ID.equals("home")) {
                        X = "0";
                        Y = "0";
                    } else {
                        try {
                            X = (String) intent.getExtras().get("X");
                            Y = (String) intent.getExtras().get("Y");
                        } catch (ClassCastException e) {
                            X = ((Double) intent.getDoubleExtra("X", 0)).toString();
                            Y = ((Double) intent.getDoubleExtra("Y", 0)).toString();
                        }
                    }
                    String sr = intent.getStringExtra("sr");
                    String r = intent.getStringExtra("r");
                    String Dis = intent.getStringExtra("Dis");
                    intent.getStringExtra("nw_info");
                    String sel_new_addr = intent.getStringExtra("sel_new_addr");
                    String sel_name = intent.getStringExtra("sel_name");
                    String sel_uj_name = intent.getStringExtra("sel_uj_name");
                    String sel_tel = intent.getStringExtra("sel_tel");
                    String sel_addr = intent.getStringExtra("sel_addr");
                    String sel_category_id = intent.getStringExtra("sel_category_id");
                    String sel_distance = intent.getStringExtra("sel_distance");
                    // Fixed positions: 0 Query, 1 POI id, 2 and 3 X and Y, 4 sr, 5 hash, 6 to 9
                    // sel_new_addr, sel_name, sel_uj_name and sel_tel, 10 and 11 empty, 12
                    // sel_addr, 13 category id, 14 distance, 15 empty, 16 r, 17 Dis. That makes 18
                    // entries. sendCallEvent copies positions 0, 1 and 5 to 15.
                    query = new ArrayList<>();
                    query.add(0, Query);
                    query.add(1, POI_ID);
                    query.add(2, X);
                    query.add(3, Y);
                    query.add(4, sr);
                    query.add(5, hash);
                    query.add(6, sel_new_addr);
                    query.add(7, sel_name);
                    query.add(8, sel_uj_name);
                    query.add(9, sel_tel);
                    query.add(10, null);
                    query.add(11, null);
                    query.add(12, sel_addr);
                    query.add(13, sel_category_id);
                    query.add(14, sel_distance);
                    query.add(15, null);
                    query.add(16, r);
                    query.add(17, Dis);
                    Logger.e("hash " + hash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is routed unless the container exists. "bridge" opens the web view
                // before the terms check, so it works whether or not the terms were agreed.
                if (findViewById(R.id.fragment_container) != null) {
                    if (query.get(1).equals("bridge")) {
                        showWebView(query);
                        return;
                    }
                    /*
                    약관 동의 여부 확인
                     */
                    if (PreferenceUtil.getStringSharedPreference(this, "Terms_status").equals("yes")) {
                        if (!(query.get(1).equals("home")) && !query.get(1).equals("notice") && !query.get(1).equals("push")) {
                            // pushhome: with no fragment yet, a non-empty ILNK opens the push page
                            // and an empty one opens home. With a fragment already up, only a
                            // non-empty ILNK opens the push page, and nothing changes otherwise.
                            if (query.get(1).equals("pushhome")) {
                                try {
                                    Fragment f1 = getFragmentManager().findFragmentById(R.id.fragment_container);
                                    String ILNK = intent.getStringExtra("ILNK");
                                    // Each add inserts, so the old entries move back, and after
                                    // the inserts below positions 0 to 2 hold "", the screen name
                                    // and the link.
                                    for (int j = 0; j < 17; j++) {
                                        query.add(j, null);
                                    }
                                    if (f1 == null) {
                                        query.add(0, "");
                                        if ((ILNK != null) && (!ILNK.isEmpty())) {
                                            query.add(1, "push");
                                            query.add(2, ILNK);
                                            showPush(query);
                                        } else {
                                            query.add(1, "home");
                                            showWebView(query);
                                        }
                                    } else {
                                        if (ILNK != null) {
                                            query.add(0, "");
                                            if ((ILNK != null) && (!ILNK.isEmpty())) {
                                                query.add(1, "push");
                                                query.add(2, ILNK);
                                                showPush(query);
                                            } else {
                                                query.add(1, "home");
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Any other POI id: the version is checked in mode 1, which skips
                                // the optional patch popup. A web view on top is reused: its popup
                                // is removed and it reloads with the new query, with no new
                                // fragment.
                                Fragment f1 = getFragmentManager().findFragmentById(R.id.fragment_container);
                                getFragmentManager().beginTransaction();
                                checkAppVersion(1);
                                if (f1 instanceof webviewFragment) {
                                    ((webviewFragment) f1).removePopup();
                                    ((webviewFragment) f1).reloadWeb(query);
                                    return;
                                } else {
                                    showWebView(query);
                                }
                            }
                        } else {
                            // Agreed users arriving at home, notice or push still go through the
                            // permission screen; onRequestPermissionsResult opens the web view
                            // once location is granted.
                            Logger.d("MainActivity465");
                            // For push, positions 0 to 16 are cleared in place, so the list keeps
                            // its 18 entries and only Dis at position 17 remains.
                            if (query.get(1).equals("push")) {
                                for (int j = 0; j < 17; j++) {
                                    query.set(j, null);
                                }
                            }
                            try {
                                spinnerMain.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Logger.d("MainActivity493");
                            showPermission();
                        }
                    } else {
                        if (query.get(1).equals("home")) {
                            try {
                                spinnerMain.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The spinner is hidden first so it does not cover the dialog.
                            showTermDialog(true);
                        } else {
                            showWebView(query);
                        }
                    }
                }
            } else if (action.equals("com.fensatra.oemsearch.HA_SHOWTERMS")) {
                // Terms requested from outside: the dialog is shown with showWeb false.
                showTermDialog(false);
            } else if (action.equals("com.fensatra.oemsearch.HA_SHOWTERMSCANCEL")) {
                // Cancel requested from outside: the service-off dialog replaces the current
                // content.
                showTermCancelDialog();
            } else if (action.equals("com.fensatra.oemsearch.HA_PUSHPOPUP")) {
                // Copies every push field into payload so the popup and its buttons can read them
                // later, even after the permission screen.
                payload = new GcmPayload();
                payload.ITITLE = intent.getStringExtra("ITITLE");
                payload.ITXT = intent.getStringExtra("ITXT");
                payload.ILNK = intent.getStringExtra("ILNK");
                payload.PIMG = intent.getStringExtra("PIMG");
                payload.PTITLE = intent.getStringExtra("PTITLE");
                payload.PTXT1 = intent.getStringExtra("PTXT1");
                payload.PTXT2 = intent.getStringExtra("PTXT2");
                payload.BTN1 = intent.getStringExtra("BTN1");
                payload.BTN1TYPE = intent.getStringExtra("BTN1TYPE");
                payload.BTN1LNK = intent.getStringExtra("BTN1LNK");
                payload.BTN2 = intent.getStringExtra("BTN2");
                payload.BTN2TYPE = intent.getStringExtra("BTN2TYPE");
                payload.BTN2LNK = intent.getStringExtra("BTN2LNK");
                payload.RSVD1 = intent.getStringExtra("RSVD1");
                payload.RSVD2 = intent.getStringExtra("RSVD2");
                payload.RSVD3 = intent.getStringExtra("RSVD3");
                // Home query for the web view under the popup: 17 nulls, then "" and "home"
                // inserted at the front, 19 entries in total.
                query = new ArrayList<>();
                for (int j = 0; j < 17; j++) {
                    query.add(j, null);
                }
                query.add(0, "");
                query.add(1, "home");
                // With location granted, a web view is added under the popup when the container is
                // empty. Without it, showPushPopup is set and the popup waits for the permission
                // flow.
                if (checkPermissions()) {
                    f = getFragmentManager().findFragmentById(R.id.fragment_container);
                    if (f == null) {
                        showWebView(query);
                    }
                    showPushPopup(payload);
                } else {
                    showPushPopup = true;
                    showPermission();
                }
            } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_STATISTIC_CLIENT")) {
                try {
                    /*
                     * 터미널에서 전달받은 약관동의 여부, 약관동의되었으면 해당 단말기 정보 확인,
                     * 약관 취소 되었을 때에 전달한 단말기 정보 확인
                     */
                    String appkey = intent.getStringExtra("appkey");
                    String ctxhash = intent.getStringExtra("hash");
                    intent.getStringExtra("device_type");
                    intent.getStringExtra("nw_info");
                    // A missing status extra counts as a request to switch the service on.
                    boolean serviceOnOff = intent.getBooleanExtra("status", true);
                    String receivedCtn = intent.getStringExtra("ctn");
                    String ctn;
                    // A ctn in +82 form is turned into the form with a leading 0, e.g.
                    // "+821012345678" becomes "01012345678"; any other value is kept as it is.
                    if (receivedCtn.startsWith("+82")) {
                        ctn = "0" + receivedCtn.substring(3, receivedCtn.length());
                    } else {
                        ctn = receivedCtn;
                    }
                    Log.d("MAIN", "status " + serviceOnOff);

                    /*
                    네트워크 확인, 불가능시 앱 종료
                    */
                    if (!DeviceUtil.isNetworkActive(this)) {

                        Toast.makeText(this, getResources().getString(R.string.network_not_active), Toast.LENGTH_LONG).show();
                        Intent resultIntent = new Intent();
                        if (serviceOnOff) {
                            resultIntent.putExtra("status", false);
                        } else {
                            resultIntent.putExtra("status", true);
                        }
                        // The result has to be set before the activity finishes for the caller to
                        // receive it.
                        setResult(RESULT_OK, resultIntent);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        return;
                    }

                    if (serviceOnOff) {
                        Log.d(TAG, "serviceOn");

                        String oriCtn = PreferenceUtil.getStringSharedPreference(this, "CTN");

                        // A stored ctn longer than 5 characters that differs from the received one
                        // causes all stored data to be wiped before the new values are saved.
                        if ((oriCtn != null) && (oriCtn.length() > 5) && (!oriCtn.equals(ctn))) {
                            removeAllInformation();
                        }
                        // hash, appkey and ctn are stored the same way in both branches; only the
                        // screen shown afterwards differs.
                        PreferenceUtil.setStringNoEncodingSharedPreference(this, "CTN_IMSI_HASH", ctxhash);
                        PreferenceUtil.setStringNoEncodingSharedPreference(this, "appkey", appkey);
                        PreferenceUtil.setStringSharedPreference(this, "CTN", ctn);
                        showTermDialog(false);
                    } else {
                        Log.d(TAG, "serviceOff");
                        PreferenceUtil.setStringNoEncodingSharedPreference(this, "CTN_IMSI_HASH", ctxhash);
                        PreferenceUtil.setStringNoEncodingSharedPreference(this, "appkey", appkey);
                        PreferenceUtil.setStringSharedPreference(this, "CTN", ctn);
                        showTermCancelDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    }
                }
            } else if (action.equals("com.fensatra.oemsearch.QUITAPP")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fensatra.oemsearch.ERRORPOPUP")) {
                String errorMessage = intent.getStringExtra("errorMessage");
                showErrorPopup(null, errorMessage, "닫기");
                sendTermAgreeResultToOEM(false);
            } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_SHOW_GUIDE")) {
                // Guide requested from outside: callNext "none" makes the back key report the
                // service as on and close.
                showTermGuide("none");
            }
            // 초기화
            getIntent().setAction("none");
            Logger.d("onresume end");
        } else {
            dontUpdate = false;
        }
    }

    /**
     * Connecting here and disconnecting in onStop keeps location updates running only while the
     * activity is started; onConnected runs once the connection is up.
     */
    @Override
    public void onStart() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // 위치정보 끊기
        if (mGoogleApiClient != null) {
            // Disconnecting also ends the updates requested in startLocationUpdates.
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Pairs with the registration in onCreate so the observer does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(rotationObserver);
    }

    /**
     * Store the number first, then ask for CALL_PHONE; the call itself is placed in
     * onRequestPermissionsResult.
     */
    public void setCallNumber(String number) {
        callAfterPermission = number;
    }

    public boolean getActivityActive() {
        return activityActive;
    }

    /**
     * Changes the action that the next onResume will handle, for example "none" to stop
     * reprocessing.
     */
    public void setAction(String action) {
        getIntent().setAction(action);
    }

    /**
     * Called for the configuration changes the activity handles itself. The terms and cancel
     * dialogs scroll in portrait and not in landscape; the main spinner is hidden either way.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("onConfigurationChanged");
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("onConfigurationChanged LANDSCAPE");

            if (f instanceof TermCancelDialogFragment) {
                ((TermCancelDialogFragment) f).setScroll(false);
            } else if (f instanceof TermDialogFragment) {
                ((TermDialogFragment) f).setScroll(false);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.d("onConfigurationChanged PORTRAIT");

            if (f instanceof TermCancelDialogFragment) {
                ((TermCancelDialogFragment) f).setScroll(true);
            } else if (f instanceof TermDialogFragment) {
                ((TermDialogFragment) f).setScroll(true);
            }
        }
        spinnerMain.setVisibility(View.GONE);
    }

    /**
     * Returns true until the guide preference holds exactly "true"; null or any other value means
     * the guide should still be shown.
     */
    private boolean checkShowGuide() {
        String check = PreferenceUtil.getStringNoEncodingSharedPreference(this, "guide_naver_see");
        if ((check == null) || (!check.equals("true"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns false.
     */
    private boolean checkShowTutorial() {
        return false;
    }

    /**
     * Runs the full version check (mode 0) and shows the web view for the current query.
     */
    public void callMain() {
        checkAppVersion(0);
        showWebView(query);
    }

    /**
     * Replaces the container content with the terms dialog; showWeb is passed to the fragment. The
     * back stack entry lets popBackStack return to the screen before it.
     */
    public void showTermDialog(boolean showWeb) {
        Fragment newFragment = TermDialogFragment.newInstance(showWeb);
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The "term" tag names this fragment for findFragmentByTag lookups; the routing here uses
        // instanceof on findFragmentById.
        transaction.replace(R.id.fragment_container, newFragment, "term");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showTermCancelDialog() {
        Log.d(TAG, "SHOW showTermCancelDialog ");
        Fragment newFragment = TermCancelDialogFragment.newInstance();
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment, "termcancel");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Adds on top instead of replacing, so the fragment before it stays underneath.
     */
    public void showhuhu() {
        Fragment newFragment = TermHuhuFragment.newInstance();
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, newFragment, "huhu");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Hides the navigation bar in sticky immersive mode and locks portrait before adding the
     * guide. onKeyDown reads callNext ("none", "permission" or "main") to decide what the back key
     * does.
     */
    public void showTermGuide(String callNext) {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Fragment newFragment = TermGuideFragment.newInstance(callNext);
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, newFragment, "termGuide");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Adds a push page for the query; in every caller here, positions 0 to 2 hold "", "push" and
     * the link.
     */
    public void showPush(ArrayList<String> query) {
        Fragment newFragment = PushWebPageFragment.newInstance(query);
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, newFragment, "push");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Replaces the container with the main fragment, passing the popup flag and body text.
     */
    public void showMain(boolean isPopup, String popUpBody) {
        Fragment newFragment = mainFragment.newInstance(isPopup, popUpBody);
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment, "main");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Replaces the content with the permission screen without a back stack entry, so back cannot
     * return to what was there; onKeyDown ends the activity for this screen.
     */
    public void showPermission() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        Log.d(TAG, "SHOW PERMISSION");
        getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment newFragment =  TermPermissionDialogFragment.newInstance();
        transaction.replace(R.id.fragment_container, newFragment, "permission");
        transaction.commit();
    }

    /**
     * Reuses a web view already on top by reloading it with the query; otherwise it adds a new one
     * tagged "webview" with a back stack entry.
     */
    public void showWebView(ArrayList<String> query) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Orientation follows auto-rotate again here, which undoes any portrait lock set by the
        // guide or by HA_SHOW_GUIDE.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // on 일때
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // off일때
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (f instanceof webviewFragment) {
            try {
                Logger.d("reloadWeb");
                ((webviewFragment) f).reloadWeb(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("newinstance");
            Fragment newFragment = webviewFragment.newInstance(query);
            transaction.add(R.id.fragment_container, newFragment, "webview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Same rule as showWebView for the top page: reload when it is already on top, otherwise add
     * it with firstRun and a back stack entry. The transaction begun first is committed only on
     * the add path.
     */
    public void showNewWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof topWebPageFragment) {
            ((topWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = topWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "newwebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Third-level page, same reuse-or-add rule, tagged "thirdwebview".
     */
    public void showthirdWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof thirdWebPageFragment) {
            ((thirdWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = thirdWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "thirdwebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * The two-level page takes firstRun as an array; a reused fragment receives it together with
     * the new url.
     */
    public void showTwoLebelWebView(String url, String[] firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof twoLevelWebPageFragment) {
            ((twoLevelWebPageFragment) f).reloadWeb(firstRun, url);
        } else {
            Fragment newFragment = twoLevelWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "twowebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Fourth-level page, same reuse-or-add rule.
     */
    public void showFourLebelWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof fourWebPageFragment) {
            ((fourWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = fourWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "fourwebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Fifth-level page, same reuse-or-add rule.
     */
    public void showFiveLebelWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof fiveWebPageFragment) {
            ((fiveWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = fiveWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "fivewebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Closes the current web layer and, when firstRun is set, asks the page now on top to run it.
     * The main web view takes its own back step and the two-level page checks before finishing.
     * Pages three to ten are popped. A push page steps back, pops or ends the task and returns
     * without running firstRun.
     */
    public void closeNewWebView(String firstRun) {
        Log.d(TAG, "closeNewWebView");
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof webviewFragment) {
            ((webviewFragment) f).backkeyProcess();
        } else if (f instanceof twoLevelWebPageFragment) {
            ((twoLevelWebPageFragment) f).checkBackandfinish();
        } else if (f instanceof thirdWebPageFragment
                || f instanceof topWebPageFragment
                || f instanceof fourWebPageFragment
                || f instanceof fiveWebPageFragment
                || f instanceof sixWebPageFragment
                || f instanceof sevenWebPageFragment
                || f instanceof eightWebPageFragment
                || f instanceof nineWebPageFragment
                || f instanceof tenWebPageFragment) {
            // The spinner is hidden through runOnUiThread, so this works whatever thread calls the
            // method.
            getFragmentManager().popBackStack();
            if (spinnerMain.isShown()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinnerMain.setVisibility(View.GONE);
                    }
                });
            }

        } else if (f instanceof PushWebPageFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The push page first steps back through its own history. When it cannot, a
                    // back stack with more than one entry is popped; with one entry or none, the
                    // task ends.
                    if (!((PushWebPageFragment) f).canGo()) {
                        if (getFragmentManager().getBackStackEntryCount() > 1) {
                            getFragmentManager().popBackStack();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                        }
                    }
                    else {
                        ((PushWebPageFragment) f).goBack();
                    }
                }
            });
            return;
        }

        // Waits 500 ms, then looks up the fragment now on top and passes firstRun to it; null or
        // "undefined" means there is nothing to run.
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Fragment webfragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        try {

            if (webfragment instanceof webviewFragment) {
                if (firstRun != null && !firstRun.equals("undefined"))
                    ((webviewFragment) webfragment).closeAndRun(firstRun);
            } else if (webfragment instanceof topWebPageFragment) {
                if (firstRun != null && !firstRun.equals("undefined"))
                    ((topWebPageFragment) webfragment).closeAndRun(firstRun);
            } else if (webfragment instanceof thirdWebPageFragment) {
                if (firstRun != null && !firstRun.equals("undefined"))
                    ((thirdWebPageFragment) webfragment).closeAndRun(firstRun);
            } else if (webfragment instanceof fourWebPageFragment) {
                if (firstRun != null && !firstRun.equals("undefined"))
                    ((fourWebPageFragment) webfragment).closeAndRun(firstRun);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container with the terms detail for termid, with a back stack entry.
     */
    public void showTermDetailView(String termid) {
        Fragment newFragment = TermDetailFragment.newInstance(termid);
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment, "termdetail");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Removes whatever fragment is on top, without a back stack entry.
     */
    public void removeCurrentView() {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Transaction 으로 페이지 바꾸겠습니다.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(currentFragment);
        transaction.commit();
    }

    /**
     * Returns true only when a two-level or third-level page is on top and its saveCapture did not
     * throw; every other screen returns false.
     */
    public boolean saveCapture() {
        boolean saved = false;
        Fragment webfragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        try {

            if (webfragment instanceof twoLevelWebPageFragment) {
                ((twoLevelWebPageFragment) webfragment).saveCapture();
                saved = true;
            } else if (webfragment instanceof thirdWebPageFragment) {
                ((thirdWebPageFragment) webfragment).saveCapture();
                saved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Handles only the back key, and what it does depends on the fragment on top. The method
     * returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        Log.d(TAG, "onKeyDown" + keyCode);
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 약관 페이지에서만 수행
                if (f instanceof TermDialogFragment) {
                    ((TermDialogFragment) f).setCallAddressBook(true);
                    sendTermAgreeResultToOEM(false);
                    showPopup(0, R.string.agree_popup_body_cancel, null, null, true);
                }
                else if (f instanceof TermCancelDialogFragment) {
                    ((TermCancelDialogFragment) f).setCallAddressBook(true);
                    sendTermAgreeResultToOEM(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
                else if (f instanceof TermGuideFragment) {
                    // The guide's callNext decides: "none" reports on and closes, "permission"
                    // swaps in the permission screen, "main" checks the version and opens the web
                    // view.
                    if (((TermGuideFragment) f).getCallNext().equals("none")) {
                        ((TermGuideFragment) f).setCallAddressBook(true);
                        sendTermAgreeResultToOEM(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                    }
                    else if (((TermGuideFragment) f).getCallNext().equals("permission")) {
                        getFragmentManager().popBackStack();
                        showPermission();
                    } else if (((TermGuideFragment) f).getCallNext().equals("main")) {
                        getFragmentManager().popBackStack();
                        checkAppVersion(0);
                        showWebView(query);
                    }
                }
                // 검색뷰 상태에서 백버튼이 눌러질 경우
                else if (f instanceof webviewFragment) {
                    if (f.isVisible()) {
                        ((webviewFragment) f).backkeyProcess();
                    }
                    if (spinnerMain.isShown()) {
                        spinnerMain.setVisibility(View.GONE);
                    }
                } else if (f instanceof topWebPageFragment) {
                    // The top page handles back through its canGo.
                    if (f.isVisible()) {
                        ((topWebPageFragment) f).canGo();
                        if (spinnerMain.isShown()) {
                            spinnerMain.setVisibility(View.GONE);
                        }
                    }
                } else if (f instanceof twoLevelWebPageFragment) {
                    if (f.isVisible()) {
                        ((twoLevelWebPageFragment) f).checkBackandfinish();
                        if (spinnerMain.isShown()) {
                            spinnerMain.setVisibility(View.GONE);
                        }
                    }
                } else if (f instanceof thirdWebPageFragment) {
                    if (f.isVisible()) {
                        ((thirdWebPageFragment) f).checkBackandfinish();
                        if (spinnerMain.isShown()) {
                            spinnerMain.setVisibility(View.GONE);
                        }
                    }
                } else if (f instanceof fourWebPageFragment) {
                    // Pages four to ten: step back in the page history when possible, otherwise
                    // pop the layer.
                    if (f.isVisible()) {
                        if (((fourWebPageFragment) f).canGo()) {
                            ((fourWebPageFragment) f).goBack();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                } else if (f instanceof fiveWebPageFragment) {
                    if (f.isVisible()) {
                        if (((fiveWebPageFragment) f).canGo()) {
                            ((fiveWebPageFragment) f).goBack();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                } else if (f instanceof sixWebPageFragment) {
                    if (f.isVisible()) {
                        if (((sixWebPageFragment) f).canGo()) {
                            ((sixWebPageFragment) f).goBack();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                } else if (f instanceof sevenWebPageFragment) {
                    if (f.isVisible()) {
                        if (((sevenWebPageFragment) f).canGo()) {
                            ((sevenWebPageFragment) f).goBack();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                } else if (f instanceof eightWebPageFragment) {
                    if (f.isVisible()) {
                        if (((eightWebPageFragment) f).canGo()) {
                            ((eightWebPageFragment) f).goBack();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                } else if (f instanceof nineWebPageFragment) {
                    if (f.isVisible()) {
                        if (((nineWebPageFragment) f).canGo()) {
                            ((nineWebPageFragment) f).goBack();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                } else if (f instanceof tenWebPageFragment) {
                    if (f.isVisible()) {
                        if (((tenWebPageFragment) f).canGo()) {
                            ((tenWebPageFragment) f).goBack();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
                // 메인영역과 권한받기에서 백키가 눌러졌을 경우 종료
                else if (f instanceof mainFragment || f instanceof TermCancelDialogFragment || f instanceof TermPermissionDialogFragment) {
                    finish();
                } else if (f instanceof PushWebPageFragment) {
                    // Same rule for the push page as in closeNewWebView: history first, then pop,
                    // then end the task.
                    if (!((PushWebPageFragment) f).canGo()) {
                        if (getFragmentManager().getBackStackEntryCount() > 1) {
                            getFragmentManager().popBackStack();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                        }
                    }
                    else {
                        ((PushWebPageFragment) f).goBack();
                    }
                }
                else {
                    // Any other fragment, such as the terms detail, is popped.
                    getFragmentManager().popBackStack();
                }
                break;
        }
        return false;
    }

    /**
     * 런타임 퍼미션 확인
     */
    public boolean checkPermissions() {
        // Below API 23, permissions are granted at install, so true is returned. From API 23 on,
        // only fine location is checked; when it is missing it goes into permissionList for
        // requestPermission, and false is returned.
        boolean permcheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> plist = new ArrayList<>();
            int index = 0;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                plist.add(index, Manifest.permission.ACCESS_FINE_LOCATION);
                permcheck = false;
            }

            if (!plist.isEmpty()) {
                permissionList = new String[plist.size()];
                permissionList = plist.toArray(permissionList);
                return false;
            }
        }
        return permcheck;
    }

    /**
     * Returns true when CALL_PHONE is held. Otherwise it returns false and either shows the system
     * prompt (a rationale is due, or no earlier request is recorded in the preference) or, when
     * the system would no longer prompt, shows a popup that leads to app settings.
     */
    public boolean checkCallPhonePermissions(boolean checkAutoCall) {
        boolean permcheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
            if (permissionCheck) {
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                // The first time, before any request, there is no rationale either: ask then too.
                if (showRationale || !"true".equals(PreferenceUtil.getStringNoEncodingSharedPreference(this, "call_permission_asked"))) {
                    PreferenceUtil.setStringNoEncodingSharedPreference(this, "call_permission_asked", "true");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, Defines.REQUETPERMISSIONS_CODE);
                } else {
                    showPopupTwoBtn("권한 설정", "앱 설정 화면에서 번호안내 서비스의 '전화' 권한을 허용해주세요", null, "설정하기", "movecallsetting");

                }
                permcheck = false;
            }
        }
        return permcheck;
    }

    /**
     * Returns false after opening the overlay settings screen for this package when drawing over
     * other apps is not allowed; the outcome comes back under the overlay result code.
     */
    public boolean checkAlertWindowPermissions() {
        boolean permcheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Drawing over other apps is a special permission: it is granted on its settings screen.
            boolean permissionCheck = !Settings.canDrawOverlays(this);
            if (permissionCheck) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                        Defines.PERMISSION_DATA.PERMISSION_RESULT_CODE_OVERLAY);
                permcheck = false;
            }
        }
        return permcheck;
    }

    /**
     * Asks for WRITE_CONTACTS on API 23 and later when it is missing and returns false; the answer
     * lands in onRequestPermissionsResult under the shared request code.
     */
    public boolean checkWriteContactPermissions() {
        boolean permcheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED;
            if (permissionCheck) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, Defines.REQUETPERMISSIONS_CODE);
                permcheck = false;
            }
        }
        return permcheck;
    }

    /**
     * Same as checkWriteContactPermissions, for WRITE_EXTERNAL_STORAGE.
     */
    public boolean checkWriteExternalPermissions() {
        boolean permcheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            if (permissionCheck) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Defines.REQUETPERMISSIONS_CODE);
                permcheck = false;
            }
        }
        return permcheck;
    }

    /**
     * Asks for the permissions that checkPermissions collected, under the shared request code.
     */
    public void requestPermission() {
        isSEARCHVIEW = true;
        ActivityCompat.requestPermissions(this, permissionList, Defines.REQUETPERMISSIONS_CODE);
    }


    /**
     * Checks for updates, opens the web view and keeps the navigation bar hidden in sticky
     * immersive mode.
     */
    public void startHome() {
        checkAppVersion(0);
        showWebView(query);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * 권한 요청에 대한 응답 결과 처리
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every runtime request here uses one code. Each result is scanned: a denied fine location
        // fails the whole pass, a granted WRITE_CONTACTS is noted, and a CALL_PHONE entry ends the
        // method at once, dialing callAfterPermission if it was granted. An empty result array
        // skips the scan and leaves permissionPass true.
        boolean permissionPass = true;
        boolean existLocation = false;
        boolean existContact = false;
        switch (requestCode) {
            case Defines.REQUETPERMISSIONS_CODE:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            existLocation = true;
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                permissionPass = false;
                                break;
                            }
                        }
                        else if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS)) {
                            if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                                existContact = true;
                            }
                        }
                        else if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                            if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                                try {
                                    String url;
                                    // Adds the tel: scheme when missing, e.g. "0212345678" becomes
                                    // "tel:0212345678"; a value that already contains "tel:" is
                                    // used as it is.
                                    if (!(callAfterPermission.indexOf("tel:") != -1)) {
                                        url = "tel:" + callAfterPermission;
                                    } else {
                                        url = callAfterPermission;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                    // FLAG_ACTIVITY_MULTIPLE_TASK lets the call screen open in its
                                    // own task rather than reuse an existing one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A CALL_PHONE result never reaches the location handling below,
                            // granted or not.
                            return;
                        }
                    }
                    // A contacts-only grant, with no location entry, shows a notice and stops
                    // without opening any screen.
                    if (!existLocation && existContact) {
                        Toast.makeText(this, R.string.term_permission_contact2, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                // Pass: on the terms dialog, the agreement is completed there. Otherwise the
                // service is reported on, the version is checked, the web view opens, and a push
                // popup that was waiting is shown.
                if (permissionPass) {

                    Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
                    if (f instanceof TermDialogFragment) {
                        // 약관동의 페이지
                        ((TermDialogFragment) f).grantAgree();
                    } else {
                        sendTermAgreeResultToOEM(true);
                        checkAppVersion(0);
                        showWebView(query);
                        if (showPushPopup) {
                            showPushPopup = false;
                            showPushPopup(payload);
                        }
                    }
                } else {
                    Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
                    if (f instanceof TermDialogFragment) {
                        removeCurrentView();
                    }
                    finish();
                    gotoSettingForPermission("normal");
                }
                break;
            // Any other request code is handled the same way as a denied permission.
            default:
                finish();
                gotoSettingForPermission("normal");
                break;
        }
    }

    /**
     * web으로 쿼리 넘기기 위한 함수
     */
    public ArrayList<String> getQueryList() {
        return query;
    }


    /**
     * "call" shows the call-permission notice and any other kind the general one; then the app
     * details settings open in a new task.
     */
    public void gotoSettingForPermission(String permissionKind) {
        if (permissionKind.equals("call")) {
            Toast.makeText(this, R.string.term_permission_reject_call, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.permission_agree, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 터미널에게 약관 동의 정보를 전송하기 위한 함수
     */
    private void sendTermAgreeResultToOEM(boolean result) {
        // Records the terms result in two places: the global NUMBER_GUIDANCE_SERVICE_ENABLED
        // setting gets 1 or 0, and the activity result carries status. A later call to finish
        // replaces this result with status true.
        Log.d(TAG, "sendTermAgreeResult " + result);
        Intent resultIntent = new Intent();
        if (result) {
            // 약관 SERVICE_ON
            Settings.Global.putInt(this.getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 1);
        } else {
            // 약관 SERVICE_OFF
            Settings.Global.putInt(this.getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 0);
        }
        resultIntent.putExtra("status", result);
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * 함수 내용: 팝업
     */

    public void showPopup(int titleString, int bodyString, String titlemsg, String bodymsg, boolean cancelable) {
        // Shared popup that takes its text from resource ids when they are non-zero, and from
        // strings otherwise; a title appears only for a non-zero title id. A thirdWebPageFragment
        // on top makes it cancelable and makes back or OK pop that layer. It is stored in
        // showCategoryAlert, so the guarded popups do not stack on it.
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Reset on each call so an earlier popup cannot leave popback set.
        popback = false;
        try {
            final View view = inflater.inflate(R.layout.custom_dialog_title, null);
            final View body = inflater.inflate(R.layout.custom_dialog_body, null);
            if (bodyString != 0) {
                ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodyString);
            } else {
                ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodymsg);
            }
            if (titleString != 0) {
                ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleString);
                alertBuild.setCustomTitle(view);
            }

            alertBuild.setView(body);
            if (fragment instanceof thirdWebPageFragment) {
                popback = true;
            }
            if (popback) {
                cancelable = true;
            }
            alertBuild.setCancelable(cancelable);
            // When the popup cannot be cancelled, back closes the task instead of only the dialog.
            if (!cancelable) {
                alertBuild.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    finishAndRemoveTask();
                                } else {
                                    finish();
                                }
                                break;
                        }
                        return false;
                    }
                });
            } else {
                // When it can be cancelled, back hides the spinner and pops only if popback was
                // set.
                alertBuild.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                spinnerMain.setVisibility(View.GONE);
                                if (popback) {
                                    getFragmentManager().popBackStack();
                                    popback = false;
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
            // Creation and display are posted to the UI thread, so callers on other threads, such
            // as the network timeout, can use this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCategoryAlert = alertBuild.create();
                    ((TextView) body.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCategoryAlert.dismiss();
                            // After a network timeout, OK only dismisses; in every other case OK
                            // closes the app.
                            if (!showNetworkTimeout) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    finishAndRemoveTask();
                                } else {
                                    finish();
                                }
                            }
                            if (popback) {
                                spinnerMain.setVisibility(android.view.View.GONE);
                                getFragmentManager().popBackStack();
                            }

                        }
                    });
                    showCategoryAlert.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    함수 내용: 두개의 버튼을 가진 Popup
    */
    public void showPopupTwoBtn(String titleString, String bodyString, final String cancelBtn, String btn, final String action) {
        // Two-button popup. Action "none" opens the store page for this app and ends the task,
        // "movecallsetting" opens app settings with the call notice, and any other action only
        // dismisses. A null or empty cancelBtn keeps the label from the layout.
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        try {
            final View view = inflater.inflate(R.layout.custom_dialog_title, null);
            final View body = inflater.inflate(R.layout.custom_dialog_body_two_btn, null);
            ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleString);
            ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodyString);
            ((TextView) body.findViewById(R.id.move_btn)).setText(btn);
            if ((cancelBtn != null) && !cancelBtn.isEmpty()) {
                ((TextView) body.findViewById(R.id.cancel_btn)).setText(cancelBtn);
            }
            // The title view is used only when the title is not empty.
            if ((titleString != null) && !titleString.isEmpty()) {
                alertBuild.setCustomTitle(view);
            }

            alertBuild.setView(body);
            // This dialog is local and not stored in showCategoryAlert, so the guards do not see
            // it.
            final AlertDialog alert = alertBuild.create();

            ((TextView) body.findViewById(R.id.move_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    if (action.equals("none")) {
                        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fensatra.oemsearch"));
                        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(market);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                    } else if (action.equals("movecallsetting")) {
                        gotoSettingForPermission("call");
                    }
                }
            });
            ((TextView) body.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    네트워크 장애시 두개의 버튼을 가진 Popup
    */
    public void showPopupNetworkTwoBtn(String titleString, String bodyString, final String cancelBtn, String btn, final String action) {
        // Network variant built on the push layout: "none" ends the app, "movecallsetting" opens
        // settings, and the cancel button only dismisses.
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        try {
            final View view = inflater.inflate(R.layout.custom_dialog_title, null);
            final View body = inflater.inflate(R.layout.push_dialog_body_two_btn, null);
            ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleString);
            ((TextView) body.findViewById(R.id.push_title)).setText(bodyString);
            ((TextView) body.findViewById(R.id.two_btn)).setText(btn);
            if ((cancelBtn != null) && !cancelBtn.isEmpty()) {
                ((TextView) body.findViewById(R.id.one_btn)).setText(cancelBtn);
            }
            if ((titleString != null) && !titleString.isEmpty()) {
                alertBuild.setCustomTitle(view);
            }

            alertBuild.setView(body);
            final AlertDialog alert = alertBuild.create();

            ((TextView) body.findViewById(R.id.two_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    if (action.equals("none")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                    } else if (action.equals("movecallsetting")) {
                        gotoSettingForPermission("call");
                    }
                }
            });
            ((TextView) body.findViewById(R.id.one_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    함수 내용: 한개의 버튼을 가진 Popup
    */
    public void showPopupOneBtn(String titleString, String bodyString, String btn, final String action) {
        // Skipped entirely while another shared alert is showing. Action "back" pops one layer.
        // "apiTimeout" closes the app when the main web view is on top and pops otherwise. Any
        // other action only dismisses.
        if ((showCategoryAlert == null) || !showCategoryAlert.isShowing()) {
            AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
            final LayoutInflater inflater = getLayoutInflater();
            try {
                final View view = inflater.inflate(R.layout.custom_dialog_title, null);
                final View body = inflater.inflate(R.layout.custom_dialog_body, null);
                ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleString);
                ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodyString);
                ((TextView) body.findViewById(R.id.ok_btn)).setText(btn);
                if ((titleString != null) && !titleString.isEmpty()) {
                    alertBuild.setCustomTitle(view);
                }

                alertBuild.setView(body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCategoryAlert = alertBuild.create();
                        ((TextView) body.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCategoryAlert.dismiss();
                                try {
                                    if (action.equals("back")) {
                                        getFragmentManager().popBackStack();
                                    } else if (action.equals("apiTimeout")) {
                                        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
                                        if (f instanceof webviewFragment) {
                                            showCategoryAlert.dismiss();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                finishAndRemoveTask();
                                            } else {
                                                finish();
                                            }
                                        } else {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        showCategoryAlert.show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by most popups: the guards check whether it is showing and onPause may dismiss it.
     * Each popup stored here replaces the reference to the one before.
     */
    private AlertDialog showCategoryAlert;
    /**
     * The GPS popup is kept apart so it has its own guard.
     */
    private AlertDialog showGPSAlert;

    /**
     * 카테고리 안내 팝업
     */
    public synchronized void showCategoryEntry(final String categoryName) {
        // Category notice, shown only when no shared alert is up and the main web view is not on
        // top. The category name is added to the stored list as soon as the popup opens. OK saves
        // "Y" under that name when the box is checked, "N" otherwise.
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        if ((showCategoryAlert == null) || !showCategoryAlert.isShowing()) {
            Fragment webfragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (!(webfragment instanceof webviewFragment)) {
                try {
                    View body = inflater.inflate(R.layout.custom_dialog_category_body, null);
                    ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(R.string.category_popup_body);
                    final ImageView check = ((ImageView) body.findViewById(R.id.checkBox));
                    final TextView checkText = ((TextView) body.findViewById(R.id.checkBoxText));
                    LinearLayout checkBoxLayout = ((LinearLayout) body.findViewById(R.id.checkboxLayout));
                    checkText.setSelected(false);
                    // Tapping anywhere on the row toggles both the box and its label together.
                    checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!check.isSelected()) {
                                check.setSelected(true);
                                checkText.setSelected(true);
                            } else {
                                check.setSelected(false);
                                checkText.setSelected(false);
                            }
                        }
                    });

                    alertBuild.setView(body);
                    showCategoryAlert = alertBuild.create();

                    saveCategoryNameList(categoryName);
                    ((TextView) body.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (check.isSelected()) {
                                PreferenceUtil.setStringSharedPreference(getApplicationContext(), categoryName, "Y");
                            } else {
                                PreferenceUtil.setStringSharedPreference(getApplicationContext(), categoryName, "N");
                            }
                            showCategoryAlert.dismiss();
                        }
                    });
                    showCategoryAlert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * 연락처 상세 요청 팝업
     */
    public synchronized void showContactDetailPopup(final String first_run) {
        // Replaces the shared alert without checking whether one is showing. Request runs
        // first_run on the top, third or fourth page if one of them is on top; Cancel only
        // dismisses.
        AlertDialog.Builder alertBuild;
        final View body;
        alertBuild = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        body = inflater.inflate(R.layout.custom_dialog_body_two_btn, null);
        ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(R.string.contact_detail_popup);
        TextView move = (TextView) body.findViewById(R.id.move_btn);
        TextView cancel = (TextView) body.findViewById(R.id.cancel_btn);

        move.setText(R.string.button_request);
        cancel.setText(R.string.button_cancel);

        alertBuild.setView(body);
        showCategoryAlert = alertBuild.create();

        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
                if (f instanceof topWebPageFragment) {
                    ((topWebPageFragment) f).closeAndRun(first_run);
                } else if (f instanceof thirdWebPageFragment) {
                    ((thirdWebPageFragment) f).closeAndRun(first_run);
                } else if (f instanceof fourWebPageFragment) {
                    ((fourWebPageFragment) f).closeAndRun(first_run);
                }

                showCategoryAlert.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryAlert.dismiss();
            }
        });
        showCategoryAlert.show();
    }

    /**
     * GPS 설정 팝업
     */
    public void showGpsPopupTwoBtn(String titleString, String bodyString) {
        // Shown only when no GPS popup is up. The settings button opens location settings and sets
        // dontUpdate, so the resume after coming back does not redo the current action.
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        if ((showGPSAlert == null) || !showGPSAlert.isShowing()) {
            try {
                final View view = inflater.inflate(R.layout.custom_dialog_title, null);
                final View body = inflater.inflate(R.layout.custom_dialog_body_two_btn, null);
                ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleString);
                ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodyString);
                ((TextView) body.findViewById(R.id.move_btn)).setText(R.string.button_setting);
                if ((titleString != null) && !titleString.isEmpty()) {
                    alertBuild.setCustomTitle(view);
                }

                alertBuild.setView(body);
                showGPSAlert = alertBuild.create();

                ((TextView) body.findViewById(R.id.move_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGPSAlert.dismiss();
                        dontUpdate = true;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

                ((TextView) body.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGPSAlert.dismiss();
                    }
                });
                showGPSAlert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 함수 내용: 버전 업데이트 Popup
     **/
    public void showPopup(String titleMessage, String bodyMessage, final String packageName, String btnMessage) {
        // Update popup: it cannot be cancelled by touch, and back ends the app. OK opens the store
        // page for packageName when one is given, then ends the app, so the user cannot carry on
        // with this version from this popup.
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        try {
            if (titleMessage != null) {
                final View view = inflater.inflate(R.layout.custom_dialog_title, null);
                ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleMessage);
                alertBuild.setCustomTitle(view);
            }

            final View body = inflater.inflate(R.layout.custom_dialog_body, null);
            ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodyMessage);
            if (btnMessage != null) {
                ((TextView) body.findViewById(R.id.ok_btn)).setText(btnMessage);
            }
            alertBuild.setView(body);
            alertBuild.setCancelable(false);
            alertBuild.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }

                    }
                    return false;
                }
            });
            final AlertDialog alert = alertBuild.create();
            ((TextView) body.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    if (packageName != null) {
                        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(market);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only when no shared alert is up. OK and back close the app when no POI network popup
     * is set, or when one is set and query position 1 is not "home". For example, with the POI
     * flag set and "home" in position 1, they pop one layer instead and the popup stays
     * cancelable.
     */
    public void showNetworkErrorPopup(int titleMessage, int bodyMessage, String btnMessage) {
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        if ((showCategoryAlert == null) || !showCategoryAlert.isShowing()) {
            try {
                if (titleMessage != 0) {
                    final View view = inflater.inflate(R.layout.custom_dialog_title, null);
                    ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleMessage);
                    alertBuild.setCustomTitle(view);
                }

                final View body = inflater.inflate(R.layout.custom_dialog_body, null);

                ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodyMessage);
                ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setGravity(Gravity.LEFT);
                if (btnMessage != null) {
                    ((TextView) body.findViewById(R.id.ok_btn)).setText(btnMessage);
                }

                alertBuild.setView(body);
                checkRemovePopup = false;


                if (!getPOINetworkPopup()) {
                    checkRemovePopup = true;
                } else if (getPOINetworkPopup() && !query.get(1).equals("home")) {
                    checkRemovePopup = true;
                }

                if (checkRemovePopup) {
                    alertBuild.setCancelable(false);
                }
                alertBuild.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                Logger.d("showCategoryAlert KEYCODE_BACK");
                                showCategoryAlert.dismiss();
                                if (checkRemovePopup) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        finishAndRemoveTask();
                                    } else {
                                        finish();
                                    }
                                } else {
                                    getFragmentManager().popBackStack();
                                }
                                break;
                        }
                        return false;
                    }
                });

                // Stored as the shared alert before the listeners run, because both of them
                // dismiss it through the field.
                showCategoryAlert = alertBuild.create();

                ((TextView) body.findViewById(R.id.ok_btn)).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showCategoryAlert.dismiss();
                                if (checkRemovePopup) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        finishAndRemoveTask();
                                    } else {
                                        finish();
                                    }
                                } else {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        });
                showCategoryAlert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 오류 상황일 때 나타나는 팝업
     * @param titleMessage
     * @param bodyMessage
     * @param btnMessage
     */
    public void showErrorPopup(String titleMessage, String bodyMessage, String btnMessage) {
        // The error popup replaces any shared alert that is up; OK or back always ends the app.
        if ((showCategoryAlert != null) && showCategoryAlert.isShowing()) {
            showCategoryAlert.dismiss();
        }
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        try {
            if (titleMessage != null) {
                final View view = inflater.inflate(R.layout.custom_dialog_title, null);
                ((TextView) view.findViewById(R.id.agree_cancel_title)).setText(titleMessage);
                alertBuild.setCustomTitle(view);
            }

            final View body = inflater.inflate(R.layout.custom_dialog_body, null);
            ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setText(bodyMessage);
            ((TextView) body.findViewById(R.id.agree_cancel_body_text)).setGravity(Gravity.LEFT);
            if (btnMessage != null) {
                ((TextView) body.findViewById(R.id.ok_btn)).setText(btnMessage);
            }
            alertBuild.setView(body);
            alertBuild.setCancelable(false);

            alertBuild.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            showCategoryAlert.dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                            break;
                    }
                    return false;
                }
            });
            showCategoryAlert = alertBuild.create();

            ((TextView) body.findViewById(R.id.ok_btn)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCategoryAlert.dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }

                        }
                    });
            showCategoryAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Push popup built from payload: an image header when PIMG is set, the title and text, up to
     * two buttons and an optional detail link. Buttons labelled 닫기 or 취소 only dismiss; type "LU"
     * opens the button's link in a push page; any other type dismisses.
     */
    public void showPushPopup(GcmPayload payload) {
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        try {
            if ((payload.PIMG != null) && !payload.PIMG.isEmpty()) {
                // The loader is configured and initialised each time PIMG is present: FIFO queue,
                // lowered thread priority, one cached size per image in memory, and a 10 MiB disk
                // cache with hash-code file names.
                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
                config.threadPriority(Thread.NORM_PRIORITY - 2);
                config.denyCacheImageMultipleSizesInMemory();
                config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
                config.diskCacheSize(10 * 1024 * 1024); // 10 MiB
                config.tasksProcessingOrder(QueueProcessingType.FIFO);
                // Initialize ImageLoader with configuration.
                ImageLoader.getInstance().init(config.build());

                View view = inflater.inflate(R.layout.push_dialog_top, null);
                ImageView topImage = (ImageView) view.findViewById(R.id.push_popup_top_image);
                ImageLoader.getInstance().displayImage(payload.PIMG, topImage);

                alertBuild.setCustomTitle(view);
            }

            final View body = inflater.inflate(R.layout.push_dialog_body_two_btn, null);
            TextView text1 = (TextView) body.findViewById(R.id.push_title);
            TextView text2 = (TextView) body.findViewById(R.id.push_title_description);
            final TextView text3 = (TextView) body.findViewById(R.id.push_title_detail);
            if ((payload.PTITLE != null) && !payload.PTITLE.isEmpty()) {
                text1.setText(payload.PTITLE);
            }
            if ((payload.PTXT1 != null) && !payload.PTXT1.isEmpty()) {
                text2.setText(payload.PTXT1);
            }
            TextView btn1 = ((TextView) body.findViewById(R.id.one_btn));
            TextView btn2 = ((TextView) body.findViewById(R.id.two_btn));
            View bar = body.findViewById(R.id.bar_btn);
            if (payload.BTN1 != null) {
                btn1.setText(payload.BTN1);
            }
            alertBuild.setView(body);
            alertBuild.setCancelable(true);

            final AlertDialog alert = alertBuild.create();
            // Without BTN2, the second button, the bar and the detail text are hidden, and the
            // first button is widened to full width.
            if ((payload.BTN2 != null) && !payload.BTN2.isEmpty()) {
                btn2.setText(payload.BTN2);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (payload.BTN2.equals("닫기") || payload.BTN2.equals("취소")) {
                            alert.dismiss();
                        } else {
                            if ("LU".equals(payload.BTN2TYPE)) {
                                alert.dismiss();
                                // Each link builds a new query: 17 nulls, then "", "push" and the
                                // link inserted at positions 0 to 2.
                                query = new ArrayList<>();
                                for (int i = 0; i < 17; i++)
                                    query.add(i, null);
                                query.add(0, "");
                                query.add(1, "push");
                                query.add(2, payload.BTN2LNK);
                                showPush(query);
                            } else {
                                alert.dismiss();
                            }
                        }
                    }
                });
            } else {
                text3.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                ViewGroup.LayoutParams param = btn1.getLayoutParams();
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                btn1.setLayoutParams(param);
            }

            // A non-empty ILNK shows the detail text again, even when BTN2 hid it, and tapping it
            // opens that link.
            if ((payload.ILNK != null) && !payload.ILNK.isEmpty()) {
                text3.setVisibility(View.VISIBLE);
                text3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alert.dismiss();
                        query = new ArrayList<>();
                        for (int i = 0; i < 17; i++)
                            query.add(i, null);
                        query.add(0, "");
                        query.add(1, "push");
                        query.add(2, payload.ILNK);
                        showPush(query);
                    }
                });
            }

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ("닫기".equals(payload.BTN1) || "취소".equals(payload.BTN1)) {
                        alert.dismiss();
                    } else {
                        if ("LU".equals(payload.BTN1TYPE)) {
                            alert.dismiss();
                            query = new ArrayList<>();
                            for (int i = 0; i < 17; i++)
                                query.add(i, null);
                            query.add(0, "");
                            query.add(1, "push");
                            query.add(2, payload.BTN1LNK);
                            showPush(query);
                        } else {
                            alert.dismiss();
                        }
                    }
                }
            });
            alert.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 현재 자신의 위치에 대한 좌표를 받아오는 함수
     * 구글 Fused API 사용
     */
    public String[] getCurrentLocation() {
        // Delegates to the fused-location version.
        return getCurrentLocationFused();
    }

    /**
     * Opens a fixed activity of the contacts package as a launcher main entry.
     */
    public void callContact() {
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.android.contacts",
                "com.android.contacts.DialtactsContactsEntryActivity"));
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(i);
    }

    /**
     * Built in onCreate and connected between onStart and onStop; every location call in this
     * class goes through it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by createLocationRequest on each connect and used by startLocationUpdates.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Opens the contacts insert screen filled in with the name, the street as a postal address of
     * type other, and the number as a work phone. Returns false only when starting that screen
     * throws, not when the user leaves without saving.
     */
    public boolean saveContact(String DisplayName, String HomeNumber, String city, String street) {
        boolean saved = true;
        try {
            Logger.d("Contact DisplayName "+DisplayName+" number "+HomeNumber);
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.setPackage("com.android.contacts");
            intent.putExtra(ContactsContract.Intents.Insert.NAME, DisplayName)
                    .putExtra(ContactsContract.Intents.Insert.POSTAL, street)
                    .putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, HomeNumber)
                    .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

            startActivity(intent);
            System.gc();
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        }
        return saved;

    }

    /**
     * 최신 버전 정보 받아와서 버전 업데이트 확인
     **/
    public void checkAppVersion(final int mode) {
        // Asks the server for the latest version and compares the x.y.z parts as numbers. A higher
        // major, or the same major with a higher minor, shows the blocking update popup. A higher
        // patch with equal major and minor shows the optional popup only in mode 0. E.g. app
        // 1.2.3: server 1.3.0 blocks, 1.2.5 offers the update in mode 0 and stays silent in mode
        // 1, 1.2.2 does nothing.
        new requestSearchAppVersion("/search/appversion", this, mode, new requestSearchAppVersion.Callback() {
            @Override
            public void onSuccess(requestAppVersionResult result, int mode) throws JsonIOException {
                try {
                    Log.d(TAG, "version" + result.RESULTDATA.appversion);
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String[] appVersion = info.versionName.split("\\.");
                    String[] serverVersion = result.RESULTDATA.appversion.split("\\.");
                    // 버전이 높을 때 팝업을 띄운다.
                    if (Integer.valueOf(serverVersion[0]) > Integer.valueOf(appVersion[0])) {
                        showPopup(null, "새 업데이트가 있습니다.\n업데이트를 해주세요.", "com.fensatra.oemsearch", "업데이트");
                    } else if ((Integer.valueOf(serverVersion[0]) == Integer.valueOf(appVersion[0])) && (Integer.valueOf(serverVersion[1]) > Integer.valueOf(appVersion[1]))) {
                        showPopup(null, "새 업데이트가 있습니다.\n업데이트를 해주세요.", "com.fensatra.oemsearch", "업데이트");
                    } else if ((Integer.valueOf(serverVersion[2]) > Integer.valueOf(appVersion[2]))
                            && ((Integer.valueOf(serverVersion[0]) == Integer.valueOf(appVersion[0])) && (Integer.valueOf(serverVersion[1]) == Integer.valueOf(appVersion[1])))
                            && (mode == 0)) {
                        showPopupTwoBtn(null, "새 업데이트가 있습니다.\n업데이트를 하시겠습니까?", null, "업데이트", "none");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when the package lookup fails.
     */
    public String getAppVersion() {
        String versionName = null;
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * On the UI thread, skips the top, home, theme and notice screens. Otherwise it sends a
     * 14-entry list to HAService: positions 0 and 1 and then 5 to 15 of query, followed by "C".
     */
    public void sendCallEvent(String temp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!query.get(1).equals("top") && !query.get(1).equals("home")
                            && !query.get(1).equals("theme") && !query.get(1).equals("notice")) {
                        ArrayList<String> callQuery = new ArrayList<>();
                        callQuery.add(0, query.get(0));
                        callQuery.add(1, query.get(1));
                        callQuery.add(2, query.get(5));
                        callQuery.add(3, query.get(6));
                        callQuery.add(4, query.get(7));
                        callQuery.add(5, query.get(8));
                        callQuery.add(6, query.get(9));
                        callQuery.add(7, query.get(10));
                        callQuery.add(8, query.get(11));
                        callQuery.add(9, query.get(12));
                        callQuery.add(10, query.get(13));
                        callQuery.add(11, query.get(14));
                        callQuery.add(12, query.get(15));
                        callQuery.add(13, "C");
                        Intent i = new Intent("com.fensatra.oemsearch.HAService");
                        i.setAction("com.fensatra.oemsearch.HA_CALL_EVENT_SEND");
                        i.setClass(getApplicationContext(), HAService.class);
                        i.putStringArrayListExtra("query", callQuery);
                        startService(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to cancel the agreement and clears local data on success or failure alike.
     * Push deregistration starts right after the request is created, not from its callback.
     */
    public void fadeOUT() {
        try {
            new requestTermAgreeCancel("/search/terms/agreementcancel", getApplicationContext(),
                    new requestTermAgreeCancel.Callback() {
                        @Override
                        public void onSuccess(requestTermDetailResult result) throws JsonIOException {
                            deleteData();
                        }

                        @Override
                        public void onFail(String reason) {
                            deleteData();
                        }
                    });
            unregisterFCM();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes stored data, broadcasts status false, sets the global service setting to 0 and cancels
     * the alarm. The cancel matches only a PendingIntent for the same service intent with request
     * code 1234.
     */
    private void deleteData() {
        try {
            removeAllInformation();
            Intent resultIntent = new Intent();
            resultIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            resultIntent.setAction(ACTION_HA_STATISTIC_CLIENT_RESULT);
            resultIntent.putExtra(STATUS, false);
            sendBroadcast(resultIntent);
            Settings.Global.putInt(getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 0);
            Intent alarm = new Intent(getApplicationContext(), RegistrationIntentService.class);
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1234, alarm, 0);
            IntentUtil.cancelAlarm(getApplicationContext(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 가이드 확인 여부와 서버 주소만 남기고 저장된 정보를 모두 지운다.
    private void removeAllInformation() {
        // The guide flag is written back only when it was "true"; the server address is written
        // back exactly as it was read.
        boolean resaveNaverSeen = false;
        try {
            String guideSeen = PreferenceUtil.getStringNoEncodingSharedPreference(this, "guide_naver_see");
            if ((guideSeen != null) && guideSeen.equals("true")) {
                resaveNaverSeen = true;
            }
            String server = PreferenceUtil.getStringNoEncodingSharedPreference(this, "serveraddress");
            // Both values are read before the wipe; doing the wipe first would lose them.
            PreferenceUtil.deleteAllSharedPreference(this);
            if (resaveNaverSeen) {
                PreferenceUtil.setStringNoEncodingSharedPreference(this, "guide_naver_see", "true");
            }
            PreferenceUtil.setStringNoEncodingSharedPreference(this, "serveraddress", server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the push deregister request. The device id is a name-based UUID of ANDROID_ID, the
     * push id is a prefix plus a 4-digit sequence, and the service key is the stored ctn.
     */
    public void unregisterFCM() {
        requestGCM gcm = new requestGCM();
        PreferenceUtil.getStringNoEncodingSharedPreference(getApplicationContext(), "CTN_IMSI_HASH");
        String androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = null;
        try {
            deviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 순번은 0~9999 사이에서 순환하며 4자리로 맞춘다.
        int m_seqNumber = PreferenceUtil.getIntSharedPreference(getApplicationContext(), "GCMSEQ");
        // E.g. a stored 9999 becomes 0 and is sent as "0000"; a stored 42 becomes 43 and is sent
        // as "0043". The new value is saved before sending.
        if (m_seqNumber == 9999) {
            m_seqNumber = 0;
        } else {
            m_seqNumber++;
        }
        String m_server_seqNumber;
        if (m_seqNumber < 10) {
            m_server_seqNumber = "000" + Integer.toString(m_seqNumber);
        } else if ((m_seqNumber >= 10) && (m_seqNumber < 100)) {
            m_server_seqNumber = "00" + Integer.toString(m_seqNumber);
        } else if ((m_seqNumber >= 100) && (m_seqNumber <= 999)) {
            m_server_seqNumber = "0" + Integer.toString(m_seqNumber);
        } else {
            m_server_seqNumber = Integer.toString(m_seqNumber);
        }
        PreferenceUtil.setIntSharedPreference(getApplicationContext(), "GCMSEQ", m_seqNumber);
        Log.d(TAG, "unregisterFCM");
        gcm.REQUEST_PART = "app";
        gcm.REQUEST_TIME = StringUtil.getCurrentHhmm();
        gcm.PUSH_ID = StringUtil.GetGCMPushID() + m_server_seqNumber;
        gcm.APPLICATION_ID = "YOUR_APPLICATION_ID";
        gcm.SERVICE_ID = "YOUR_SERVICE_ID";
        gcm.DEVICE_TOKEN = PreferenceUtil.getStringNoEncodingSharedPreference(getApplicationContext(), "gcmRegID");
        gcm.APP_PUSH_TYPE = "GCM";
        gcm.SERVICE_KEY = PreferenceUtil.getStringSharedPreference(getApplicationContext(), "CTN");
        gcm.DEVICE_ID = deviceUuid.toString();
        // The callback ignores the response, so the outcome of deregistration does not change
        // local state.
        new registerFCM(getApplicationContext(), gcm, "http://push-gateway.example:5556/restapi/subscriber/deregister",
                new registerFCM.Callback() {
                    @Override
                    public void onSuccess(requestGCMResult result) throws JsonIOException {
                    }
                });
    }

    /**
     * Posts to the UI thread, so any thread can hide the spinner.
     */
    public void hideProgressBarMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    spinnerMain.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the spinner only when it is not already visible.
     */
    public void showProgressBarMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!spinnerMain.isShown()) {
                        spinnerMain.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Arms a 5-second timer that marks the timeout and shows the server error popup, which cannot
     * be cancelled; stopNetworkTimeout must run when loading ends. The runnable is reused while it
     * is set, so two starts post it twice.
     */
    public void startNetworkTimeout() {
        showNetworkTimeout = false;
        if (handler == null) {
            handler = new Handler();
        }
        if (loadFailRunnable == null) {
            loadFailRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "showNetworkTimeout");
                    showNetworkTimeout = true;
                    showPopup(R.string.terms_server_error_title, R.string.terms_server_error_body, null, null, false);
                }
            };
        }
        handler.postDelayed(loadFailRunnable, 5000);
    }

    /**
     * Removes the pending popup and drops both the handler and the runnable, so the next start
     * begins from scratch.
     */
    public void stopNetworkTimeout() {
        try {
            if (handler != null) {
                handler.removeCallbacks(loadFailRunnable);
                handler = null;
                loadFailRunnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After 10 seconds the spinner is hidden and the timeout flag is set; stopKtProgressTimeout
     * hides the spinner at once and cancels the timer.
     */
    public void startKtProgressTimeout() {
        Log.d(TAG, "startNetworkTimeout");
        showKtProgressTimeout = false;
        if (kthandler == null) {
            kthandler = new Handler();
        }
        if (KtProgressRunnable == null) {
            KtProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "showKtProgressTimeout");
                    hideProgressBarMain();
                    showKtProgressTimeout = true;
                }
            };
        }
        kthandler.postDelayed(KtProgressRunnable, 10000);
    }

    public void stopKtProgressTimeout() {
        try {
            if (kthandler != null) {
                hideProgressBarMain();
                kthandler.removeCallbacks(KtProgressRunnable);
                kthandler = null;
                KtProgressRunnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once connected, builds the high-accuracy request (10 s interval, 5 s fastest), reads the
     * last known location and starts updates. A SecurityException, thrown when location is not
     * granted, is caught, and then no updates start.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            Log.d(TAG, "onConnected");
            createLocationRequest(mGoogleApiClient);
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mRequestingLocationUpdates = true;
            if (mLastLocation != null) {
            }
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The failure is only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "Connect failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Delivers updates to onLocationChanged; mLocationRequest must already be set by
     * createLocationRequest.
     */
    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconnects right after a suspension, and onConnected then restarts the updates.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection suspend");
        mGoogleApiClient.connect();
    }

    /**
     * Forwards to the fragment on top when it is the main, top, third, two-level, fourth or fifth
     * page; any other fragment gets nothing.
     */
    public void showProgressBar() {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (f instanceof webviewFragment) {
                ((webviewFragment) f).showProgressBar();
            } else if (f instanceof topWebPageFragment) {
                ((topWebPageFragment) f).showProgressBar();
            } else if (f instanceof thirdWebPageFragment) {
                ((thirdWebPageFragment) f).showProgressBar();
            } else if (f instanceof twoLevelWebPageFragment) {
                ((twoLevelWebPageFragment) f).showProgressBar();
            } else if (f instanceof fourWebPageFragment) {
                ((fourWebPageFragment) f).showProgressBar();
            } else if (f instanceof fiveWebPageFragment) {
                ((fiveWebPageFragment) f).showProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same forwarding as showProgressBar, for hiding.
     */
    public void hideProgressBar() {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (f instanceof webviewFragment) {
                ((webviewFragment) f).hideProgressBar();
            } else if (f instanceof topWebPageFragment) {
                ((topWebPageFragment) f).hideProgressBar();
            } else if (f instanceof thirdWebPageFragment) {
                ((thirdWebPageFragment) f).hideProgressBar();
            } else if (f instanceof twoLevelWebPageFragment) {
                ((twoLevelWebPageFragment) f).hideProgressBar();
            } else if (f instanceof fourWebPageFragment) {
                ((fourWebPageFragment) f).hideProgressBar();
            } else if (f instanceof fiveWebPageFragment) {
                ((fiveWebPageFragment) f).hideProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns latitude and longitude as strings. A current fix is used and saved; without one, the
     * saved pair is used; when no latitude is saved, fixed default coordinates are used. The same
     * fallback runs when the location permission is missing.
     */
    public String[] getCurrentLocationFused() {
        String[] coord = new String[2];
        coord[0] = null;
        try {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                coord[0] = String.valueOf(mLastLocation.getLatitude());
                coord[1] = String.valueOf(mLastLocation.getLongitude());
                PreferenceUtil.setStringNoEncodingSharedPreference(this, "latitude", coord[0]);
                PreferenceUtil.setStringNoEncodingSharedPreference(this, "longitude", coord[1]);
            }
            else {
                // 현재 위치가 없으면 저장된 좌표, 그것도 없으면 기본 좌표를 사용한다.
                coord[0] = PreferenceUtil.getStringNoEncodingSharedPreference(this, "latitude");
                // E.g. no fix and nothing saved gives the defaults below; a saved latitude means
                // the saved longitude is read as well.
                if (coord[0] == null || coord[0].isEmpty()) {
                    coord[0] = "37.566644";
                    coord[1] = "126.978417";
                }
                else {
                    coord[1] = PreferenceUtil.getStringNoEncodingSharedPreference(this, "longitude");
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
            coord[0] = PreferenceUtil.getStringNoEncodingSharedPreference(this, "latitude");
            if (coord[0] == null || coord[0].isEmpty()) {
                coord[0] = "37.566644";
                coord[1] = "126.978417";
            }
            else {
                coord[1] = PreferenceUtil.getStringNoEncodingSharedPreference(this, "longitude");
            }
        }
        return coord;
    }

    /**
     * Each update replaces mLastLocation and the saved coordinates that getCurrentLocationFused
     * falls back to.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        String[] coord = new String[2];
        try {
            coord[0] = null;
            coord[0] = String.valueOf(mLastLocation.getLatitude());
            coord[1] = String.valueOf(mLastLocation.getLongitude());
            PreferenceUtil.setStringNoEncodingSharedPreference(this, "latitude", coord[0]);
            PreferenceUtil.setStringNoEncodingSharedPreference(this, "longitude", coord[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 10-second, high-accuracy request whose fastest rate is 5 seconds. The settings
     * check runs asynchronously and returns on every status code without acting, so it never
     * prompts the user.
     */
    protected void createLocationRequest(GoogleApiClient mGoogleClient) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Set by onUserLeaveHint when the main web view is on top.
     */
    public void setRecallOEMAddress(boolean value) {
        recallOEMAddress = value;
    }

    public boolean getRecallOEMAddress() {
        return recallOEMAddress;
    }

    /**
     * 카테고리명 목록을 JSON으로 preference에 저장
     *
     * @param CategoryName
     */
    private void saveCategoryNameList(String CategoryName) {
        // Keeps a JSON array of category names in preferences. A name already in the list ends the
        // method. Otherwise it is appended, and when the list held 18 names the oldest is dropped,
        // e.g. 18 names plus a new one removes index 0 and the size stays 18.
        Gson gson = new Gson();
        String jsonText = null;
        int totalCount = 0;
        String currentList = PreferenceUtil.getStringSharedPreference(
                MainActivity.this, "CategoryNameList");
        if (!((currentList == null) || currentList.isEmpty())) {
            String[] listArray = gson.fromJson(currentList, String[].class);
            ArrayList<String> currentItemList = new ArrayList<>(
                    Arrays.asList(listArray));
            totalCount = currentItemList.size();
            if (totalCount != 0) {
                for (int i = 0; i < currentItemList.size(); i++) {
                    if (currentItemList.get(i).equals(CategoryName)) {
                        return;
                    }
                }
            }
        }


        String storedList = PreferenceUtil.getStringSharedPreference(MainActivity.this, "CategoryNameList");
        ArrayList<String> searchList;
        if ((storedList != null) && !storedList.isEmpty()) {
            String[] getItems = gson.fromJson(storedList, String[].class);
            searchList = new ArrayList<>(Arrays.asList(getItems));
            searchList.add(searchList.size(), CategoryName);
            if (totalCount == 18) {
                searchList.remove(0);
            }
        } else {
            searchList = new ArrayList<String>();
            searchList.add(searchList.size(), CategoryName);
        }
        totalCount = totalCount + 1;
        jsonText = gson.toJson(searchList);
        PreferenceUtil.setStringSharedPreference(MainActivity.this,
                "CategoryNameList", jsonText);
    }

    /**
     * 현재 웹뷰를 이전 페이지로 되돌린다.
     */
    private void goBackCurrentWeb() {
        // Steps the web view of the page on top back one entry, for the main page and the pages at
        // levels two to ten.
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (f instanceof webviewFragment) {
                ((webviewFragment) f).mWebView.goBack();
            } else if (f instanceof topWebPageFragment) {
                ((topWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof thirdWebPageFragment) {
                ((thirdWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof twoLevelWebPageFragment) {
                ((twoLevelWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof fourWebPageFragment) {
                ((fourWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof fiveWebPageFragment) {
                ((fiveWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof sixWebPageFragment) {
                ((sixWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof sevenWebPageFragment) {
                ((sevenWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof eightWebPageFragment) {
                ((eightWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof nineWebPageFragment) {
                ((nineWebPageFragment) f).mWebView.goBack();
            } else if (f instanceof tenWebPageFragment) {
                ((tenWebPageFragment) f).mWebView.goBack();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sixth-level page, same reuse-or-add rule as the other levels.
     */
    public void showSixLebelWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof sixWebPageFragment) {
            ((sixWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = sixWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "sixwebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Seventh-level page, same reuse-or-add rule.
     */
    public void showSevenLebelWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof sevenWebPageFragment) {
            ((sevenWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = sevenWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "sevenwebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Eighth-level page, same reuse-or-add rule.
     */
    public void showEightLebelWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof eightWebPageFragment) {
            ((eightWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = eightWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "eightwebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Ninth-level page, same reuse-or-add rule.
     */
    public void showNineLebelWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof nineWebPageFragment) {
            ((nineWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = nineWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "ninewebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Tenth-level page, same reuse-or-add rule.
     */
    public void showTenLebelWebView(String url, String firstRun) {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (f instanceof tenWebPageFragment) {
            ((tenWebPageFragment) f).reloadWeb(url);
        } else {
            Fragment newFragment = tenWebPageFragment.newInstance(url, firstRun);
            transaction.add(R.id.fragment_container, newFragment, "tenwebview");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public void proxySet() {
    }

    /**
     * Applies the fixed proxy host and port to the given context through ProxySettings, passing
     * the application class name.
     */
    public void proxySetAll(Context ctx) {
        String mserverHost = "203.0.113.10";
        int mserverPort = 11080;

        ProxySettings.setProxyKKPlus2(ctx, mserverHost, mserverPort, "android.app.Application");
    }

    public void proxyRelease(Context ctx) {
    }


    /**
     * Set by setEmergencyPopup and cleared in onCreate; while it is set, onPause keeps the shared
     * alert up.
     */
    private boolean setEmergencyPopup;

    public void setEmergencyPopup() {
        setEmergencyPopup = true;
    }

    /**
     * showNetworkErrorPopup also reads this flag to choose between closing the app and popping one
     * layer.
     */
    public void setPOINetworkPopup(boolean set) {
        setPOINetworkPopup = set;

    }

    public boolean getPOINetworkPopup() {
        return setPOINetworkPopup;
    }

    /**
     * Every call puts status true in the result, replacing any earlier setResult, such as the
     * status false from sendTermAgreeResultToOEM.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("status", true);
        setResult(RESULT_OK, data);
        // Activity finished ok, return the data
        super.finish();
    }
}
