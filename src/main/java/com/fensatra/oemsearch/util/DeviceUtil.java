/*
 * Static helpers that query Android system services for connectivity, device identity, GPS state
 * and screen density and return plain values. Most methods catch failures and return a default
 * such as false, null or "etc" instead of throwing, and report through Logger. The methods share
 * no state, so they can be called in any order.
 */
package com.fensatra.oemsearch.util;

import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DeviceUtil {

	/**
	 * 네트워크 연결 체크
	 *
	 * @param context
	 * @return boolean
	 * */
	public static boolean isNetworkActive(Context context){
		boolean networkFlag = false;

		try{
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no active network, so getState
			// throws a NullPointerException here, and the catch below turns that into a false
			// result.
			NetworkInfo.State activeState = conMan.getActiveNetworkInfo().getState();
			// When the active network is neither connected nor connecting, the mobile data setting
			// decides the result. It counts as on when stored as 1, and also when it is missing,
			// because 1 is passed as the default.
			if (activeState != NetworkInfo.State.CONNECTED && activeState != NetworkInfo.State.CONNECTING)
			{
				boolean mobileYN = false;
				// Settings.Global exists from API 17 (JELLY_BEAN_MR1), so older releases read the
				// same key from Settings.Secure.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					mobileYN = android.provider.Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
				}
				else{
					mobileYN = android.provider.Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
				}

				if (mobileYN){
					networkFlag = true;
				}
			}
			else
			{
				networkFlag = true;
			}
		}
		catch(NullPointerException e) {
			Logger.e("[DeviceUtil] isNetworkActive Fail. -> " + e.getMessage());
		}

		return networkFlag;
	}

	/**
	 * Returns "WIFI", "MOBILE" or "etc". On API 24 and up it classifies the active network,
	 * treating no active network as "MOBILE" and any other type as "etc". Older releases check
	 * Wi-Fi first, so a device connected to both reports "WIFI".
	 */
	public static String checkNetworkType(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		String networkType = "etc";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo != null){
				if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
					networkType = "WIFI";
				else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					networkType = "MOBILE";
			}else{
				networkType = "MOBILE";
			}
		} else {
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// getNetworkInfo may return null on devices without wifi or mobile, so both are
			// null-checked.
			if (wifi != null && wifi.isConnected()) {
				networkType = "WIFI";
			} else if (mobile != null && mobile.isConnected()) {
				// Once mobile is connected, each path through this block that completes sets
				// "MOBILE", including a missing NETWORK_TYPE_LTE field. Any other exception is
				// logged and leaves "etc".
				try {
					@SuppressWarnings("rawtypes")
					Class digitalPhoneCls = Class.forName("android.telephony.TelephonyManager");
					@SuppressWarnings("unchecked")
					Field field = digitalPhoneCls.getField("NETWORK_TYPE_LTE");

					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getNetworkType() == (Integer) field.get("NETWORK_TYPE_LTE")) {
						networkType = "MOBILE";
					} else {
						networkType = "MOBILE";
					}
				} catch (NoSuchFieldException e) {
					Logger.d("The Device is not supported. (API level 11 - LTE type)");
					networkType = "MOBILE";
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		}

		Logger.d("networkType check: " + networkType);

		return networkType;
	}

	public static String getModel(){
		String model = null;
		try{
			model = android.os.Build.MODEL;
		}catch(Exception e){
			Logger.exception(e);
			Logger.e("[DeviceUtil] getModel Fail. -> " + e.getMessage());
		}
		return model;
	}

	public static String getRelease(){
		String release = null;
		try{
			release = android.os.Build.VERSION.RELEASE;
		}catch(Exception e){
			Logger.exception(e);
			Logger.e("[DeviceUtil] getRelease Fail. -> " + e.getMessage());
		}
		return release;
	}

	public static String getCTN(Context mAppContext){
		TelephonyManager mgr = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
		// null is returned when the number lookup throws or gives no number.
		String phoneNumber=null;

		try{
			// getLine1Number may return null, which makes startsWith throw, and the catch then
			// returns null. A number with the +82 prefix is rewritten to domestic form, so
			// "+821012345678" becomes "0" + "1012345678" = "01012345678".
			if(mgr.getLine1Number().startsWith("+82")) {
				phoneNumber = "0" + mgr.getLine1Number().substring(3);
				return phoneNumber;
			}
		} catch(Exception e) {
			Logger.exception(e);
			return phoneNumber;
		}
		// Numbers without the +82 prefix are returned exactly as the telephony service gives them.
		phoneNumber = mgr.getLine1Number();  //폰번호 
		return phoneNumber;
	}

	public static String getIMEI(Context mAppContext) {
		String deviceKey = null;
        try {
			TelephonyManager telephony = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
			// If getDeviceId throws or returns null, null is returned.
			deviceKey = telephony.getDeviceId();
        } catch (Exception e) {
			Logger.exception(e);
        }
        return deviceKey;
	}

	/**
	 * Returns false when the location service lookup or the provider check throws. The stack trace
	 * is printed, not sent to Logger.
	 */
	public static boolean isGpsActive(Context mContext){
		boolean canActive = false;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

			canActive = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch(Exception e){
			e.printStackTrace();
		}
		return canActive;
	}

	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Dividing densityDpi by 160f, the baseline density, gives the scale as a float. At 480
		// dpi the factor is 3, so 10 dp becomes 30 px. Integer division would drop fractions such
		// as 1.5 at 240 dpi.
		return dp * (metrics.densityDpi / 160f);
	}
}
