package com.fensatra.oemsearch.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.fensatra.oemsearch.MainActivity;

public class IntentUtil {
	
	/**
	 * 전화 걸기
	 * 
	 * @param context
	 * @param number
	 */
	public static void actionCallIntentScheme(Context context, String number){
    	try
    	{
			// context must be a MainActivity, or the cast throws ClassCastException, which the
			// SecurityException handler does not catch.
			if(((MainActivity) context).checkCallPhonePermissions(false)) {
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + number));
				// NEW_TASK lets the call start from this context; the number is put in the URI
				// without encoding.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 전화걸기
				context.startActivity(intent);
			}else{
				((MainActivity) context).setCallNumber(number);
			}
    	}
    	catch( SecurityException e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * 구글플레이 이동
	 * 
	 * @param context
	 * @param pkgName
	 */
	public static void actionGooglePlay(Context context, String pkgName){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id="+pkgName));
		// No app may handle market URIs; then nothing is opened.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.exception(e);
		}
	}

	/**
	 * 브라우저 화면 세팅
	 * 
	 * @param context
	 * @param url
	 */
	public static void actionBrowserIntentScheme(Context context, String url){
		Uri  uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		context.startActivity(intent);
	}
	
	/**
	 * 메시지 어플 화면 조작
	 * 
	 * @param context
	 * @param sendContent
	 */
	public static void actionSandSmsIntentScheme(Context context, String sendContent){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", sendContent);
		intent.setType("vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}

	public static void actionUNaviIntent(Context context, double lat, double lon){
		if(isInstalledApplication(context, "com.lguplus.navi")) {
			Intent intent = new Intent();

			// 특정 패키지에만 Broadcast를 전송할 수 있도록 함.
			intent.setPackage("com.lguplus.navi");

			// Background에서 receive 가능하게 하려면 FLAG_INCLUDE_STOPPED_PACKAGES을 등록해야 함.
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

			// U+Navi 에서 수신받을 action 명 설정
			intent.setAction("com.lguplus.navi.action.NAVI_EXTERNAL_SERVICE");

			// 요청 종류: "move"
			intent.putExtra("com.lguplus.navi.extra.NAVI_EXTRA_KIND", "move");

			// U+Navi 에게 target 정보 
			double[] location = {lat, lon};
			// The receiver expects a double array ordered latitude, then longitude.
			intent.putExtra("com.lguplus.navi.extra.NAVI_EXTRA_VALUE", location);

			// U+Navi 로 broadcast message 전송
			context.sendBroadcast(intent);
		}else{
			Toast.makeText(context, "U+Navi 앱이 설치되어 있지 않습니다. Store로 이동합니다", Toast.LENGTH_SHORT).show();
			// When U+Navi is missing, the user is sent to its store page instead.
			actionGooglePlay(context, "com.lguplus.navi");
		}
	}

	public static boolean isInstalledApplication(Context context, String packageName){
		PackageManager packageManager = context.getPackageManager();
		boolean installed;

		try{
			// Only the lookup's success matters; its result is discarded.
			packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			installed = true;
		}catch(PackageManager.NameNotFoundException e){
			// A missing package is logged as an exception even though false is the expected
			// outcome.
			Logger.exception(e);
			installed = false;
		}

		return installed;
	}

	/**
	 * 로컬 알람설정
	 *
	 * @param context
	 * @param pandingIntent
	 */
	public static void startAlarm(Context context, PendingIntent pandingIntent, int intervalMills){
		// 알람 매니저 호출
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// API 23 이상(안드로이드 6.0)
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23+ both an exact one-shot and an inexact repeating alarm are set with the
			// same PendingIntent, so the second call replaces the first.
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMills, pandingIntent);
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMills, intervalMills, pandingIntent);
		}
		// API 19 이상(안드로이드 4.4)
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// On API 19–22 only a one-shot alarm is set; it does not repeat.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMills, pandingIntent);
		}
		else{
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMills, pandingIntent);
		}
	}

	/**
	 * 로컬 알람 해제
	 *
	 * @param context
	 * @param pandingIntent
	 */
	public static void cancelAlarm(Context context, PendingIntent pandingIntent){
		// 알람 매니저의 기능을 사용할 수 있도록 설정
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Cancels only alarms whose PendingIntent matches the one given.
		alarmManager.cancel(pandingIntent);
	}
}
