/*
 * Static logging front end over android.util.Log whose output is switched by public mutable flags.
 * info follows LOG_ENABLED_RELEASE, while i, e, d, exception, t and start follow LOG_ENABLED.
 * Except for t and start, each enabled call also passes its text to fileLog. fileLog appends a
 * timestamped line to a file in external storage only when LOG_FILE_ENABLED is set and storage is
 * mounted.
 */
package com.fensatra.oemsearch.util;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	/**
	 * Not final, so it can be changed at run time. It gates i, e, d, exception, t and start.
	 */
	public static boolean LOG_ENABLED 				= false; // 배포운영 배치시 false 설정

	public static boolean LOG_ENABLED_RELEASE 		= false; // 개발용 릴리즈 배치시 설정

	public static boolean LOG_FILE_ENABLED 			= false; // 파일에 로그남김
	private static final String LOG_FILE_NAME 		= "LGU_HA_Log.txt";
	private static String dateFormat				= "yyyy-MM-dd HH:mm:ss:SSS";

	private final static String TAG 				= "LGU";

	public static void info(String msg){
		if(LOG_ENABLED_RELEASE){
			Log.i(TAG, "[info] " + msg);
			fileLog(msg);
		}
	}

	public static void i(String msg){
		if(LOG_ENABLED){
			Log.i(TAG, msg);
			fileLog(msg);
		}
	}
	
	public static void e(String msg){
		if(LOG_ENABLED){
			Log.e(TAG, msg);
			fileLog(msg);
		}
	}

	public static void d(String msg){
		if(LOG_ENABLED){
			// The logcat text gets a trailing CRLF, but fileLog receives the bare message.
			Log.d(TAG, msg + "\r\n");
			fileLog(msg);
		}
	}

	/**
	 * Writes the stack trace at error level between two marker lines.
	 */
	public static void exception(Exception e){
		if(LOG_ENABLED) {
			e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
			e(Log.getStackTraceString(e));
			fileLog(Log.getStackTraceString(e));
			e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		}
    }
	
	public static void t(final Activity activity, final String msg){
		if(LOG_ENABLED){
			// Toasts must be shown on the UI thread, so the call is posted there, which lets t be
			// called from worker threads.
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();				
				}			
			});
		}
	}
	
	/**
	 * 개발 테스트 전용
	 * 
	 * @param methodName
	 */
	public static void start(String methodName){
		if(LOG_ENABLED){
			Log.d(TAG, "*********************  " + methodName + "  Method Start *********************");
		}		
	}

	public static void fileLog(final String text){
		if(LOG_FILE_ENABLED){
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(state)){
				File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);

				FileWriter fw = null;
				try {
					if(!file.exists()){
						file.createNewFile();
					}

					// Append mode keeps earlier lines. Each entry is a timestamp, a tab, the text
					// and CRLF, and creating a new SimpleDateFormat on each call means no
					// formatter is shared across threads.
					fw = new FileWriter(file, true);
					fw.append(new SimpleDateFormat(dateFormat).format(new Date()) + "\t" + text + "\r\n");

				} catch (IOException e) {

				} finally {
					// IOExceptions from writing, flushing or closing are swallowed, so they never
					// reach the logging caller.
					if(fw != null){
						try {
							fw.flush();
							fw.close();
						} catch (IOException e) {}
					}
				}
			}
		}
	}
}
