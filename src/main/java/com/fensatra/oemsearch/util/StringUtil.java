package com.fensatra.oemsearch.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 문자열 관련 유틸
 */
public class StringUtil {

	/**
	 * 클립보드에 문자열을 저장하고 사용자에게 알린다. (웹 브릿지 스레드에서 호출되므로 UI 스레드에서 처리)
	 *
	 * @param context
	 * @param text 저장할 문자열
	 * @param notiMsg 사용자에게 보여줄 문구
	 * */
	public static void setClipboard(final Context context, final String text, final String notiMsg) {
		// Toast must be shown from the main thread, and callers may be on the web bridge thread,
		// so the work is posted there. The clipboard is therefore not yet set when this method
		// returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
				Logger.d("setClipboard : " + text);

				if (notiMsg != null && notiMsg.length() > 0) {
					Toast.makeText(context, notiMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 현재 시각 (HHmm)
	 *
	 * @return String
	 * */
	public static String getCurrentHhmm() {
		// Locale.US keeps the digits ASCII whatever the device language is. HH is the 24-hour
		// clock, so 2:05 PM gives "1405".
		return new SimpleDateFormat("HHmm", Locale.US).format(new Date());
	}

	/**
	 * 푸시 ID 앞부분 : 현재 일시 (yyyyMMddHHmmss), 호출부에서 4자리 순번을 붙인다.
	 *
	 * @return String
	 * */
	public static String GetGCMPushID() {
		// This is always 14 digits. A new formatter is built on every call because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
