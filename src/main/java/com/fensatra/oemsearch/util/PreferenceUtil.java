package com.fensatra.oemsearch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 쉐어드 프리퍼런스 관련 클래스
 * */
public class PreferenceUtil {

	// 환경설정 관련
	private static final String SharedPreferences_Tag 	= "LGUplus_HA";

	/**
	 * Setter
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * */
	public static void setStringSharedPreference(Context context, String key, String value){
		// All helpers share one private preference file, so keys from every method live in the
		// same namespace.
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		try{
			// Values are stored encrypted; if encryption throws, the plain value is stored under
			// the same key.
			String temp = AESCipher.encrypt(value);
			editor.putString(key, temp);
			// commit writes synchronously and blocks the calling thread.
			editor.commit();
		}catch(Exception e){
			e.printStackTrace();
			editor.putString(key, value);
			editor.commit();			
		}
	}

	/**
	 * Setter( No Encrypt String )
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setStringNoEncodingSharedPreference(Context context, String key, String value){
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 전체 삭제
	 * 
	 * @param context
	 * */
	public static void deleteAllSharedPreference(Context context){
		// Removes every key in the shared file, encrypted and plain alike.
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.clear();
		editor.commit();
	}
	
	/**
	 * Setter
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * */
	public static void setBooleanSharedPreference(Context context, String key, boolean value){
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Setter
	 *
	 * @param context
	 * @param key
	 * @param value
	 * */
	public static void setIntSharedPreference(Context context, String key, int value){
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Getter
	 * 
	 * @param context
	 * @param key
	 * @return String
	 * */
	public static String getStringSharedPreference(Context context,String key){
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		String temp = "";
		try{
			temp = pref.getString(key, "");
			// An empty or missing value skips decryption and comes back as "".
			if(temp != null && !temp.isEmpty()) {
				temp = AESCipher.decrypt(temp);
			}
		}catch(Exception e){
			e.printStackTrace();
			// If decryption fails, the raw stored string is returned, which covers values saved in
			// plain form by the fallback.
			temp = pref.getString(key, "");
		}
		return temp;
	}

	/**
	 * Getter( No Encrypt String )
	 *
	 * @param context
	 * @param key
	 * @return String
	 */
	public static String getStringNoEncodingSharedPreference(Context context,String key){
		SharedPreferences pref =  context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		// Unlike the decrypting getter, this one can return null if getString throws, for example
		// when the key holds a non-string value.
		String temp = null;
		try{
			temp = pref.getString(key, "");
		}catch(Exception e){
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Getter
	 * 
	 * @param context
	 * @param key
	 * @return boolean
	 * */
	public static boolean getBooleanSharedPreference(Context context,String key){
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		return pref.getBoolean(key,false);
	}

	/**
	 * Getter
	 *
	 * @param context
	 * @param key
	 * @return int
	 * */
	public static int getIntSharedPreference(Context context,String key){
		SharedPreferences pref = context.getSharedPreferences(SharedPreferences_Tag, Context.MODE_PRIVATE);
		// A missing key reads as 0, so an unset value cannot be told apart from a stored 0.
		return pref.getInt(key,0);
	}
}
