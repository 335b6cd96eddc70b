/*
 * Routes broadcasts about terms consent, usage events, SIM changes and roaming by their intent
 * action, and hands the real work to HAService or MainActivity. A "Terms_status" preference of
 * "yes" gates the call-event, SIM-state and connectivity branches. TERMS_AGR sets that preference
 * and HA_REMOVE_TERM clears it. Statistic results and call-event uploads go to HAService as
 * started-service commands, while the terms screens and the quit request go to MainActivity.
 * Coordinate conversion answers with a separate HA_COORD_RESULT broadcast. When the phone number
 * differs from the stored one, saved preferences are wiped before the new number is saved.
 */
package com.fensatra.oemsearch;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonIOException;
import com.fensatra.oemsearch.api.requestConvertEarthPointResult;
import com.fensatra.oemsearch.network.requestConvertEarthPoint;
import com.fensatra.oemsearch.util.DeviceUtil;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HAReceiver extends BroadcastReceiver {
    // 상태 정보
    public final static String STATUS = "status";
    // 해쉬아이디 정보
    public final static String HASH_ID = "hash";
    /**
     * Actions sent to MainActivity to show the terms page or to cancel it.
     */
    public static final String ACTION_HA_SHOWTERMS = "com.fensatra.oemsearch.HA_SHOWTERMS";
    public static final String ACTION_HA_SHOWTERMSCANCEL = "com.fensatra.oemsearch.HA_SHOWTERMSCANCEL";
    /**
     * Same string as HAService.ACTION_HA_STATISTIC_CLIENT_RESULT, the broadcast that HAService
     * sends back with the status.
     */
    public static final String ACTION_HA_STATISTIC_CLIENT_RESULT = "com.fensatra.oemsearch.HA_STATISTIC_CLIENT.RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HAReceiver", "HAReceiver");
        // Read once and shared by several branches below. Only the exact value "yes" enables the
        // call-event, SIM and connectivity handling. Both "no" (written by TERMS_AGR) and ""
        // (written by HA_REMOVE_TERM) disable it.
        String checkServiceOn = PreferenceUtil.getStringSharedPreference(context, "Terms_status");
        // The actions in this chain are matched case-insensitively, while TERMS_AGR and
        // HA_CONVERT_COORD further down use exact equals.
        if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_STATISTIC_CLIENT")) {
            Logger.d("receive HA_STATISTIC_CLIENT");

            try {
                String appkey = intent.getStringExtra("appkey");
                String ctxhash = intent.getStringExtra("hash");
                String deviceType = intent.getStringExtra("device_type");
                String nw_info = intent.getStringExtra("nw_info");
                // status defaults to true when the sender leaves it out, which selects the
                // show-terms path below.
                boolean serviceOnOff = intent.getBooleanExtra(STATUS, true);
                String temp = intent.getStringExtra("ctn");
                String ctn = temp;
                // Rewrites the prefix to a leading zero: "+821234" becomes "0" + "1234" = "01234".
                // A number without the prefix is kept as is. A missing ctn extra makes startsWith
                // throw, and the catch at the end only logs it.
                if (temp.startsWith("+82")) {
                    ctn = "0" + temp.substring(3, temp.length());
                }

                Logger.d("appkey "+appkey+" hash "+ctxhash+" device_type "+deviceType+" nw_info "+nw_info);
                Logger.d("status " + serviceOnOff);

                // With no active network the terms screen is not opened. Instead HAService is
                // asked to broadcast a statistic result at once.
                if (!DeviceUtil.isNetworkActive(context)) {
                    Logger.d("isNetwork not Active ");
                    Toast.makeText(context, context.getResources().getString(R.string.network_not_active), Toast.LENGTH_LONG).show();
                    Intent it = new Intent("com.fensatra.oemsearch.HAService");
                    it.setAction("com.fensatra.oemsearch.HA_STATISTIC_EVENT_SEND");
                    // The status sent on is the inverse of the one received, so a request to turn
                    // on is reported back as false and a request to turn off as true.
                    if (serviceOnOff) {
                        it.putExtra("status", false);
                    } else {
                        it.putExtra("status", true);
                    }
                    it.setClass(context, HAService.class);
                    context.startService(it);
                } else {
                    if (serviceOnOff) {
                        Logger.d("serviceOnOff ");
                        // a different CTN than the stored one clears all saved information
                        String oriCtn = PreferenceUtil.getStringSharedPreference(context, "CTN");
                        // Only a stored number longer than 5 characters is compared. A shorter or
                        // absent one, as on first run, is overwritten without wiping anything.
                        if (oriCtn != null && oriCtn.length() > 5) {
                            if (!oriCtn.equals(ctn)) {
                                removeAllInformation(context);
                            }
                        }
                        // Written after the possible wipe, so the new number survives
                        // removeAllInformation.
                        PreferenceUtil.setStringSharedPreference(context, "CTN", ctn);
                        //show terms page
                        PreferenceUtil.setStringNoEncodingSharedPreference(context, "CTN_IMSI_HASH", ctxhash);
                        PreferenceUtil.setStringNoEncodingSharedPreference(context, "appkey", appkey);

                        Intent newIntent = new Intent();
                        // NEW_TASK is needed to start an activity from a receiver's context.
                        // SINGLE_TOP and REORDER_TO_FRONT bring a running MainActivity forward to
                        // receive the action instead of stacking another copy.
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        newIntent.setAction(ACTION_HA_SHOWTERMS);
                        newIntent.setPackage("com.fensatra.oemsearch");
                        // The package plus the explicit component address the intent to this app's
                        // MainActivity alone.
                        newIntent.setComponent(new ComponentName("com.fensatra.oemsearch",
                                "com.fensatra.oemsearch.MainActivity"));
                        context.startActivity(newIntent);
                    } else {
                        // When status is false, MainActivity is asked to cancel the terms page and
                        // nothing is stored.
                        Logger.d("serviceOnOff  else ");
                        Intent newIntent = new Intent();
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        newIntent.setAction(ACTION_HA_SHOWTERMSCANCEL);
                        newIntent.setPackage("com.fensatra.oemsearch");
                        newIntent.setComponent(new ComponentName("com.fensatra.oemsearch",
                                "com.fensatra.oemsearch.MainActivity"));
                        context.startActivity(newIntent);
                    }

                }
            } catch (Exception e) {
                Logger.d("serviceOnOff exception");
                e.printStackTrace();
            }
        } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_CALL_EVENT")) {
            Logger.d("HA_CALL_EVENT");
            // Call events are forwarded only after terms agreement; otherwise the broadcast is
            // dropped without notice.
            if (checkServiceOn.equals("yes")) {
                try {
                    String appkey = intent.getStringExtra("appkey");
                    String hash = intent.getStringExtra("hash");
                    String deviceType = intent.getStringExtra("device_type");
                    String nw_info = intent.getStringExtra("nw_info");
                    String Query = intent.getStringExtra("Query");
                    String poi_id = intent.getStringExtra("poi_id");
                    String usageType = intent.getStringExtra("usageType");
                    String sel_new_addr = intent.getStringExtra("sel_new_addr");
                    String sel_name = intent.getStringExtra("sel_name");
                    String sel_uj_name = intent.getStringExtra("sel_uj_name");
                    String sel_tel = intent.getStringExtra("sel_tel");
                    String sel_X = intent.getStringExtra("sel_X");
                    String sel_Y = intent.getStringExtra("sel_Y");
                    String sel_addr = intent.getStringExtra("sel_addr");
                    String sel_category_id = intent.getStringExtra("sel_category_id");
                    String sel_distance = intent.getStringExtra("sel_distance");
                    String sel_grade = intent.getStringExtra("sel_grade");
                    String Dis = intent.getStringExtra("Dis");

                    // Position is the only key in this list: requestCallEvent receives it by
                    // index, so slots 0 (Query) through 13 (usageType) must keep this order.
                    ArrayList<String> query = new ArrayList<>();
                    query.add(0, Query);
                    query.add(1, poi_id);
                    query.add(2, hash);
                    query.add(3, sel_new_addr);
                    query.add(4, sel_name);
                    query.add(5, sel_uj_name);
                    query.add(6, sel_tel);
                    query.add(7, sel_X);
                    query.add(8, sel_Y);
                    query.add(9, sel_addr);
                    query.add(10, sel_category_id);
                    query.add(11, sel_distance);
                    query.add(12, sel_grade);
                    query.add(13, usageType);

                    // The upload is handed to HAService as a started command instead of running
                    // inside onReceive, which runs on the main thread.
                    Intent it = new Intent("com.fensatra.oemsearch.HAService");
                    it.setAction("com.fensatra.oemsearch.HA_CALL_EVENT_SEND");
                    it.setClass(context, HAService.class);
                    it.putStringArrayListExtra("query", query);
                    context.startService(it);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Boot completion is matched but takes no action beyond the end log.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            } else if (intent.getAction().equalsIgnoreCase("android.intent.action.SIM_STATE_CHANGED")) {
                try {
                    String simState = null;
                    if (checkServiceOn.equals("yes")) {
                        // The state comes from the "ss" extra. Only "ABSENT" leads to an action;
                        // the other states are only logged. A null extra throws at the comparisons
                        // below and lands in the catch.
                        simState = intent.getStringExtra("ss");
                        boolean runApp = false;
                        boolean isForeground = false;
                        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> procInfos = actvityManager.getRunningAppProcesses();
                        // Reads the hidden processState field through reflection. If the platform
                        // lacks it, getDeclaredField throws and the catch skips all SIM handling.
                        Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                        int imp = 0;
                        for (int i = 0; i < procInfos.size(); i++) {
                            // Finds this app's process by name. Foreground or service importance
                            // both mark it as running.
                            if (procInfos.get(i).processName.equals("com.fensatra.oemsearch")) {
                                if (procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                                    isForeground = true;
                                }
                                if (procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {

                                    isForeground = true;
                                }
                                imp = processStateField.getInt(procInfos.get(i));
                            }
                        }
                        if (simState.equals("ABSENT")) {
                            Logger.d("ABSENT");
                            runApp = true;
                            //항상 종료
                        } else if (simState.equals("READY")) {
                            Logger.d("READY");
                        } else if (simState.equals("LOADED")) {
                            Logger.d("LOADED");
                        } else if (simState.equals("ISMI")) {
                            Logger.d("ISMI");
                        }
                        // Requires both a removed SIM and this app's process at foreground or
                        // service importance. The service is told to stop first. Then, on API 23
                        // and up, each app task whose top activity belongs to this package is
                        // finished and removed from recents; on older versions only the service
                        // stop happens.
                        if (isForeground && runApp) {  //foreground로 실행중인 task 가 있으면 항상 종료시킨다.
                            Intent it = new Intent("com.fensatra.oemsearch.HAService");
                            it.setAction("com.fensatra.oemsearch.HA_SERVICE_STOP");
                            it.setClass(context, HAService.class);
                            context.startService(it);
                            if (actvityManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                List<ActivityManager.AppTask> appTasks;
                                appTasks = actvityManager.getAppTasks();
                                if (appTasks != null) {
                                    if (appTasks.size() > 0) {
                                        for (int i = 0; i < appTasks.size(); i++) {
                                            ComponentName top = appTasks.get(i).getTaskInfo().topActivity;
                                            if (top != null && top.getPackageName().equals("com.fensatra.oemsearch")) {
                                                appTasks.get(i).finishAndRemoveTask();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Returning here skips the end log for the SIM branch. If an exception was
                    // thrown, control instead falls through to the checks below.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    // On a connectivity change, MainActivity receives the QUITAPP action only if
                    // this app's process is alive and the device reports network roaming.
                    if (checkServiceOn.equals("yes")) {
                        //Network state monitering
                        boolean appAlive = false;

                        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> procInfos = actvityManager.getRunningAppProcesses();

                        for (int i = 0; i < procInfos.size(); i++) {
                            if (procInfos.get(i).processName.equals("com.fensatra.oemsearch")) {
                                appAlive = true;
                            }
                        }
                        if (appAlive) {
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
                                Intent newIntent = new Intent();
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                newIntent.setAction("com.fensatra.oemsearch.QUITAPP");
                                newIntent.setPackage("com.fensatra.oemsearch");
                                newIntent.setComponent(new ComponentName("com.fensatra.oemsearch",
                                        "com.fensatra.oemsearch.MainActivity"));
                                context.startActivity(newIntent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_REMOVE_TERM")) {

                try {
                    // Clears the value to "" rather than "no"; both count as not agreed, since
                    // only "yes" passes the checks above.
                    PreferenceUtil.setStringSharedPreference(context, "Terms_status", "");
                } catch (Exception e) {

                }
            }
            //get terms status
            if (intent.getAction().equals("com.fensatra.oemsearch.TERMS_AGR")) {
                String MtermAGR_Result = intent.getStringExtra("MtermAGR");
                String OtermAGR_Result = intent.getStringExtra("OtermAGR");

                // "True" in any letter case stores "yes", and any other value stores "no". The
                // mandatory flag drives Terms_status and the optional one drives Selective_Terms.
                if (MtermAGR_Result.compareToIgnoreCase("True") == 0) {
                    PreferenceUtil.setStringSharedPreference(context, "Terms_status", "yes");
                } else {
                    PreferenceUtil.setStringSharedPreference(context, "Terms_status", "no");
                }
                if (OtermAGR_Result.compareToIgnoreCase("True") == 0) {
                    PreferenceUtil.setStringSharedPreference(context, "Selective_Terms", "yes");
                } else {
                    PreferenceUtil.setStringSharedPreference(context, "Selective_Terms", "no");
                }
                Toast.makeText(context, "receive TERMS_AGR", Toast.LENGTH_LONG).show();
            }

            if (intent.getAction().equals("com.fensatra.oemsearch.HA_CONVERT_COORD")) {
                String xcoord = intent.getStringExtra("xcoord");
                String ycoord = intent.getStringExtra("ycoord");
                String srccoord = intent.getStringExtra("srccoord");
                String destcoord = intent.getStringExtra("destcoord");

                // The conversion runs asynchronously. Its result is not returned to the sender but
                // broadcast as HA_COORD_RESULT, carrying X and Y from RESULTDATA.
                new requestConvertEarthPoint(context, xcoord, ycoord, srccoord, destcoord, new requestConvertEarthPoint.Callback() {
                    @Override
                    public void onSuccess(requestConvertEarthPointResult result) throws JsonIOException {
                        Intent intent = new Intent();
                        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps in the stopped
                        // state also get the result.
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.setAction("com.fensatra.oemsearch.HA_COORD_RESULT");
                        intent.putExtra("X", result.RESULTDATA.X);
                        intent.putExtra("Y", result.RESULTDATA.Y);
                        context.sendBroadcast(intent);
                    }
                });
            }

            Log.d("HAReceiver", "HAReceiver END");
        }
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports SUCCESS. A user-resolvable
     * error still yields false.
     */
    private boolean checkPlayServices(Context context) {
        boolean isAvailable = false;
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
            }
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Deletes every shared preference but carries two values across: the guide-seen flag, restored
     * only if it was "true", and the server address, rewritten whatever it held. Both are read
     * before the delete because they would be gone afterwards.
     */
    private void removeAllInformation(Context context) {
        try {
            String temp = PreferenceUtil.getStringNoEncodingSharedPreference(context, "guide_naver_see");
            boolean resaveNaverSeen = false;
            if (temp != null && temp.equals("true")) {
                resaveNaverSeen = true;
            }
            String server = PreferenceUtil.getStringNoEncodingSharedPreference(context, "serveraddress");
            // After this only the two re-saved keys remain; the caller writes CTN right after
            // returning.
            PreferenceUtil.deleteAllSharedPreference(context);
            //guide naver view resume
            if (resaveNaverSeen) {
                PreferenceUtil.setStringNoEncodingSharedPreference(context, "guide_naver_see", "true");
            }
            PreferenceUtil.setStringNoEncodingSharedPreference(context, "serveraddress", server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
