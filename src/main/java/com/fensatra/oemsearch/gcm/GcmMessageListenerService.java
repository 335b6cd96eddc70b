/*
 * Turns each incoming Firebase Cloud Messaging message into a user-visible notification or into an
 * opt-out teardown. The data map is first mapped onto a GcmPayload. PSTYLE then selects a text or
 * image notification; image ones are posted later from the image loader's callback. A payload
 * whose RSVD1 is "fadeout" instead posts a plain notification, sends a cancel request, unregisters
 * from the push gateway, wipes stored preferences and closes the app's tasks. The static NOTIFY_ID
 * counter is shared by every builder as both PendingIntent request code and notification id.
 */
package com.fensatra.oemsearch.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fensatra.oemsearch.HAService;
import com.fensatra.oemsearch.MainActivity;
import com.fensatra.oemsearch.R;
import com.fensatra.oemsearch.api.GcmPayload;
import com.fensatra.oemsearch.api.requestGCM;
import com.fensatra.oemsearch.api.requestGCMResult;
import com.fensatra.oemsearch.api.requestTermDetailResult;
import com.fensatra.oemsearch.network.registerFCM;
import com.fensatra.oemsearch.network.requestTermAgreeCancel;
import com.fensatra.oemsearch.util.IntentUtil;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

public class GcmMessageListenerService extends FirebaseMessagingService {
    private static final String TAG = "Gcm";
	/**
	 * Static, so it keeps counting across service instances in one process and restarts at 0 with
	 * a new process. Each notify call in this class passes NOTIFY_ID++, so e.g. 3 posts id 3 and
	 * leaves 4.
	 */
	public static int NOTIFY_ID = 0;
    public static final int NOTIFY = 79985;
    public static final String STATUS = "status";
    /**
     * Broadcast action sent by deleteData, with STATUS set to false, after local data is wiped.
     */
    public static final String ACTION_HA_STATISTIC_CLIENT_RESULT = "com.fensatra.oemsearch.HA_STATISTIC_CLIENT.RESULT";
	/**
	 * PSTYLE codes: "T" and "TP" both produce a text notification, "I" and "IP" an image one;
	 * getNotificationIntent separates the plain codes from the "P" codes.
	 */
	private final String NOTI_TEXT_TYPE = "T";
	private final String NOTI_IMG_TYPE = "I";
    private final String NOTI_TEXT_POP_TYPE = "TP";
    private final String NOTI_IMG_POP_TYPE = "IP";
	/**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from GCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	Log.d(TAG, "From: " + remoteMessage.getFrom());
        // An empty data map skips payload handling entirely, but the notification part below is
        // still checked.
        if (remoteMessage.getData().size() > 0) {
        	GcmPayload gcmPayload;
        	try {
        		Gson gson = new Gson();
        		// Round-trips the data map through JSON so Gson can fill GcmPayload fields whose
        		// names match the map keys; keys with no matching field are dropped.
        		gcmPayload = gson.fromJson(gson.toJson(remoteMessage.getData()), GcmPayload.class);
            }catch(Exception e) {
        		// Fallback copies each known key by hand; any key absent from the map leaves its
        		// field null.
        		gcmPayload = new GcmPayload();
        		gcmPayload.ITITLE = remoteMessage.getData().get("ITITLE");
        		gcmPayload.PSTYLE = remoteMessage.getData().get("PSTYLE");
        		gcmPayload.PTITLE = remoteMessage.getData().get("PTITLE");
        		gcmPayload.BTN1 = remoteMessage.getData().get("BTN1");
        		gcmPayload.BTN1TYPE = remoteMessage.getData().get("BTN1TYPE");
        		gcmPayload.BTN1LNK = remoteMessage.getData().get("BTN1LNK");
        		gcmPayload.BTN2 = remoteMessage.getData().get("BTN2");
        		gcmPayload.BTN2TYPE = remoteMessage.getData().get("BTN2TYPE");
        		gcmPayload.BTN2LNK = remoteMessage.getData().get("BTN2LNK");
        		gcmPayload.ILNK = remoteMessage.getData().get("ILNK");
        		gcmPayload.ITXT = remoteMessage.getData().get("ITXT");
        		gcmPayload.PIMG = remoteMessage.getData().get("PIMG");
        		gcmPayload.PTXT1 = remoteMessage.getData().get("PTXT1");
        		gcmPayload.PTXT2 = remoteMessage.getData().get("PTXT2");
        		gcmPayload.RSVD1 = remoteMessage.getData().get("RSVD1");
        		gcmPayload.RSVD2 = remoteMessage.getData().get("RSVD2");
        		gcmPayload.RSVD3 = remoteMessage.getData().get("RSVD3");
        		gcmPayload.BTN1LNK = remoteMessage.getData().get("BTN1LNK");
        		gcmPayload.BTN2LNK = remoteMessage.getData().get("BTN2LNK");
            }

        	// The fadeout marker wins over any PSTYLE, and the return also skips the
        	// notification-part handling below.
        	if("fadeout".equals(gcmPayload.RSVD1)) {
        		Log.d("fadeout", "startfadeout");
        		TextNotificationFadeOut(gcmPayload);
                fadeOUT();
                return;
        	}else {
        		// Comparing from the constant side keeps a null PSTYLE from throwing; a null or
        		// unknown style shows nothing for the data part.
        		if (NOTI_TEXT_TYPE.equals(gcmPayload.PSTYLE)) {
					TextNotification(gcmPayload);
				}else if (NOTI_IMG_TYPE.equals(gcmPayload.PSTYLE)) {
					ImageNotification(gcmPayload);
				}else if (NOTI_TEXT_POP_TYPE.equals(gcmPayload.PSTYLE)) {
                    TextNotification(gcmPayload);
                }else if (NOTI_IMG_POP_TYPE.equals(gcmPayload.PSTYLE)) {
                    ImageNotification(gcmPayload);
                }
        	}
        }    
        // Handled independently of the data part, so a message carrying both can post two
        // notifications.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }
    }
    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String title) {
    	Log.d(TAG, "sendNotification: ");
        // Opens MainActivity with the search-view action and poi_id "home"; CLEAR_TOP reuses an
        // existing MainActivity instance by dropping activities above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("poi_id", "home");
        intent.setAction("com.fensatra.oemsearch.HA_SEARCHVIEW");
        // Uses the fixed request code 0, unlike the payload builders, which pass NOTIFY_ID.
        PendingIntent pendingIntent =         
        		PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
        
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
        bigPicture.setBigContentTitle(title);
        bigPicture.setSummaryText(message);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.u_contact_laucher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);
        
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Each call gets a fresh id, so notifications stack instead of replacing one another.
        notificationManager.notify(NOTIFY_ID++ /* ID of notification */, notificationBuilder.build());
    }
    
    /**
     * Posts a big-text notification whose tap target depends on BTN2LNK: null gives no tap action,
     * empty opens the intent as built, and anything else is also attached as the intent's data
     * URI.
     */
    private void TextNotification(GcmPayload gcmPayload) {
    	try {
    		// Built before the null check; getNotificationIntent itself handles a null BTN2LNK.
    		Intent intent = getNotificationIntent(gcmPayload.BTN2LNK, gcmPayload);

            PendingIntent pIntent = null;
    	    // With BTN2LNK null, pIntent stays null and the notification has no content intent, so
    	    // tapping it launches nothing.
    	    if(gcmPayload.BTN2LNK != null) {
				if(gcmPayload.BTN2LNK.equals("")) {
                    Log.d(TAG, "169");
					// NOTIFY_ID is read here before the post-increment at notify, so the request
					// code equals the id this notification gets.
					pIntent = PendingIntent.getActivity(this, NOTIFY_ID, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT);
				}else {
		            try{
                        // Failing to build the PendingIntent leaves pIntent null; the notification
                        // is still posted, just without a tap action.
                        intent.setData(Uri.parse(gcmPayload.BTN2LNK));
                        pIntent = PendingIntent.getActivity(this, NOTIFY_ID, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT);
                    }catch(Exception e){
		            	e.printStackTrace();
		            }
		        }
			}
	    	NotificationCompat.Builder notibuilder = new NotificationCompat.Builder(this);
	    	notibuilder.setSmallIcon(R.drawable.logo_gray);
			notibuilder.setWhen(System.currentTimeMillis());
			notibuilder.setContentTitle(gcmPayload.ITITLE);
			// BigTextStyle shows the whole ITXT when expanded, while the content text is the
			// collapsed single line.
			notibuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(gcmPayload.ITXT));
			notibuilder.setContentText(gcmPayload.ITXT);
			notibuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			notibuilder.setContentIntent(pIntent);
			notibuilder.setAutoCancel(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFY_ID++ , notibuilder.build());
		}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Loads PIMG asynchronously and posts the notification only once the bitmap arrives; a failed
     * or cancelled load posts nothing.
     */
    private void ImageNotification(final GcmPayload gcmPayload) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
		// Loader threads run at Thread.NORM_PRIORITY - 2, which is 3, below normal priority.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
		config.diskCacheSize(10 * 1024 * 1024); // 10 MiB
		// FIFO makes queued loads complete in request order.
		config.tasksProcessingOrder(QueueProcessingType.FIFO);
		ImageLoader.getInstance().init(config.build());
			
		// loadImage returns at once; onMessageReceived finishes before the bitmap, and so before
		// the notification, exists.
		ImageLoader.getInstance().loadImage(gcmPayload.PIMG, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Runs on the loader's callback, after onMessageReceived has returned.
				notificationWithBigPicture(getApplicationContext(), gcmPayload,R.drawable.u_contact_laucher, loadedImage);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
    }
    
    /**
     * Same tap-target rules as TextNotification, but the expanded view shows the downloaded banner
     * with ITITLE and ITXT as its title and summary.
     */
    private void notificationWithBigPicture(Context context, GcmPayload gcmPayload, int small, Bitmap banner) {
    	try {
    		Intent intent = getNotificationIntent(gcmPayload.BTN2LNK, gcmPayload);
    		PendingIntent pIntent = null;
    		if(gcmPayload.BTN2LNK != null) {
				if(gcmPayload.BTN2LNK.equals("")) {
					pIntent = PendingIntent.getActivity(this, NOTIFY_ID, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT);
				}else {
		            try{
                        intent.setData(Uri.parse(gcmPayload.BTN2LNK));
                        pIntent = PendingIntent.getActivity(this, NOTIFY_ID, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT);
                    }catch(Exception e){
		            	e.printStackTrace();
		            }
		        }
			}
	    	// Only the builder uses the passed context; the PendingIntent and NotificationManager
	    	// come from the service itself.
	    	NotificationCompat.Builder notibuilder = new NotificationCompat.Builder(context);
	    	notibuilder.setSmallIcon(R.drawable.logo_gray);
	    	notibuilder.setWhen(System.currentTimeMillis());
	    	notibuilder.setContentTitle(gcmPayload.ITITLE);
			notibuilder.setContentText(gcmPayload.ITXT);
			notibuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			notibuilder.setContentIntent(pIntent);
			notibuilder.setAutoCancel(true);

			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(gcmPayload.ITITLE);
			bigPictureStyle.setSummaryText(gcmPayload.ITXT);
			bigPictureStyle.bigPicture(banner);

			notibuilder.setStyle(bigPictureStyle);
			// An explicit default notification sound is set on top of the DEFAULT_SOUND flag in
			// setDefaults.
			notibuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFY_ID++ , notibuilder.build());
		}catch(Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Starts MainActivity directly with the push-popup action, carrying every payload field as an
     * extra under its own name.
     */
    private void PopupNotification(GcmPayload gcmPayload) {
        try {
            Intent intent = new Intent();
            // A service has no task of its own, so NEW_TASK is needed to start an activity;
            // CLEAR_TASK also removes whatever the app's task already held.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("com.fensatra.oemsearch.HA_PUSHPOPUP");
            intent.setPackage("com.fensatra.oemsearch");
            // The explicit component makes the target MainActivity regardless of the action and
            // package set above.
            intent.setComponent(new ComponentName("com.fensatra.oemsearch", "com.fensatra.oemsearch.MainActivity"));

            intent.putExtra("ITITLE", gcmPayload.ITITLE);
            intent.putExtra("ITXT", gcmPayload.ITXT);
            intent.putExtra("ILNK", gcmPayload.ILNK);
            intent.putExtra("PIMG", gcmPayload.PIMG);
            intent.putExtra("PTITLE", gcmPayload.PTITLE);
            intent.putExtra("PTXT1", gcmPayload.PTXT1);
            intent.putExtra("PTXT2", gcmPayload.PTXT2);
            intent.putExtra("BTN1", gcmPayload.BTN1);
            intent.putExtra("BTN1TYPE", gcmPayload.BTN1TYPE);
            intent.putExtra("BTN1LNK", gcmPayload.BTN1LNK);
            intent.putExtra("BTN2", gcmPayload.BTN2);
            intent.putExtra("BTN2TYPE", gcmPayload.BTN2TYPE);
            intent.putExtra("BTN2LNK", gcmPayload.BTN2LNK);
            intent.putExtra("RSVD1", gcmPayload.RSVD1);
            intent.putExtra("RSVD2", gcmPayload.RSVD2);
            intent.putExtra("RSVD3", gcmPayload.RSVD3);

            // Any failure to start the activity is caught and ignored.
            startActivity(intent);
        }catch (Exception e) {

        }
	}
    
    /**
     * Posts a plain text notification for the fadeout path whose tap action goes to the home
     * screen rather than into the app.
     */
    private void TextNotificationFadeOut(GcmPayload gcmPayload) {
    	try {
    		// ACTION_MAIN with CATEGORY_HOME resolves to the device launcher; NEW_TASK is needed
    		// because it starts from outside an activity.
    		Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		PendingIntent pIntent = null;
    		if(gcmPayload.BTN2LNK != null) {
				if(gcmPayload.BTN2LNK.equals("")) {
                    Log.d(TAG, "169");
					pIntent = PendingIntent.getActivity(this, NOTIFY_ID, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT);
				}else {
		            try{
                        // A nonempty BTN2LNK is added as the data URI of the home intent before
                        // wrapping it.
                        intent.setData(Uri.parse(gcmPayload.BTN2LNK));
                        pIntent = PendingIntent.getActivity(this, NOTIFY_ID, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT);
                    }catch(Exception e){
		            	e.printStackTrace();
		            }
		        }
			}
	    	NotificationCompat.Builder notibuilder = new NotificationCompat.Builder(this);
	    	notibuilder.setSmallIcon(R.drawable.logo_gray);
			notibuilder.setWhen(System.currentTimeMillis());
			notibuilder.setContentTitle(gcmPayload.ITITLE);
			notibuilder.setContentText(gcmPayload.ITXT);
			notibuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			notibuilder.setContentIntent(pIntent);
			notibuilder.setAutoCancel(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFY_ID++ , notibuilder.build());
		}catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * BTN2LNK is passed separately but comes from the same payload; a null value yields a bare
     * action-only intent, anything else an explicit MainActivity intent.
     */
    private Intent getNotificationIntent(String BTN2LNK, GcmPayload gcmPayload) {
    	Intent intent;
		Log.d("Gcm", "323");
		if(BTN2LNK != null) {
			Log.d(TAG, "325");
			intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// PSTYLE cannot be null here, since onMessageReceived dispatches only payloads whose
			// style matched a constant. "T" and "I" open the search view with ILNK; "TP" and "IP"
			// carry the full payload for the push popup.
			if(gcmPayload.PSTYLE.equals(NOTI_TEXT_TYPE) || gcmPayload.PSTYLE.equals(NOTI_IMG_TYPE)) {
				intent.setAction("com.fensatra.oemsearch.HA_SEARCHVIEW");
				intent.putExtra("poi_id", "pushhome");
                intent.putExtra("ILNK", gcmPayload.ILNK);
            }else {
                intent.setAction("com.fensatra.oemsearch.HA_PUSHPOPUP");

                intent.putExtra("ITITLE", gcmPayload.ITITLE);
                intent.putExtra("ITXT", gcmPayload.ITXT);
                intent.putExtra("ILNK", gcmPayload.ILNK);
                intent.putExtra("PIMG", gcmPayload.PIMG);
                intent.putExtra("PTITLE", gcmPayload.PTITLE);
                intent.putExtra("PTXT1", gcmPayload.PTXT1);
                intent.putExtra("PTXT2", gcmPayload.PTXT2);
                intent.putExtra("BTN1", gcmPayload.BTN1);
                intent.putExtra("BTN1TYPE", gcmPayload.BTN1TYPE);
                intent.putExtra("BTN1LNK", gcmPayload.BTN1LNK);
                intent.putExtra("BTN2", gcmPayload.BTN2);
                intent.putExtra("BTN2TYPE", gcmPayload.BTN2TYPE);
                intent.putExtra("BTN2LNK", gcmPayload.BTN2LNK);
                intent.putExtra("RSVD1", gcmPayload.RSVD1);
                intent.putExtra("RSVD2", gcmPayload.RSVD2);
                intent.putExtra("RSVD3", gcmPayload.RSVD3);

            }
		} else {
			Log.d(TAG, "338");
			intent = new Intent("com.upus.oemsearch.NOTI_FROM_PUSH");
		}
    	return intent;
    }

    private void fadeOUT() {
        try {
            // Both callbacks run the same teardown, so unregistering and data removal happen
            // whether the server accepts or rejects the cancel request.
            new requestTermAgreeCancel("/search/terms/agreementcancel", getApplicationContext(), new requestTermAgreeCancel.Callback() {
                @Override
                public void onSuccess(requestTermDetailResult result) throws JsonIOException {
                    unregisterFCM();
                    deleteData();
                }
                @Override
                public void onFail(String error) {
                    unregisterFCM();
                    deleteData();
                }
            });

            ActivityManager taskManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // getAppTasks exists from API 21, but this block runs only on API 23 and up; on older
            // devices the app's tasks are left open.
            if (taskManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<ActivityManager.AppTask> appTasks = taskManager.getAppTasks();
                if (appTasks != null && appTasks.size() > 0) {
                    for (int i = 0; i < appTasks.size(); i++) {
                        // Each task whose top activity belongs to the app's own package is
                        // finished and also removed from the recents list.
                        ComponentName top = appTasks.get(i).getTaskInfo().topActivity;
                        if (top != null && top.getPackageName().equals("com.fensatra.oemsearch")) {
                            appTasks.get(i).finishAndRemoveTask();
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes stored preferences, announces a false STATUS, switches the global setting off, then
     * cancels the recurring registration alarm. A failure at any step skips every later step.
     */
    private void deleteData() {
        try {
            removeAllInformation();
            Intent statisticsClientResultIntent = new Intent();
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in
            // the stopped state.
            statisticsClientResultIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            statisticsClientResultIntent.setAction(ACTION_HA_STATISTIC_CLIENT_RESULT);
            statisticsClientResultIntent.putExtra(STATUS,false);
            sendBroadcast(statisticsClientResultIntent);
            // Writing Settings.Global needs a system-level permission; if it throws, the alarm
            // cancel below never runs.
            Settings.Global.putInt(getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 0);

            Intent alarmIntent = new Intent(getApplicationContext(), RegistrationIntentService.class);
            // Cancelling only works if this intent and request code match the ones used when the
            // alarm was set; flags 0 returns that PendingIntent if it exists.
            PendingIntent pending = PendingIntent.getService(getApplicationContext(), 1234, alarmIntent, 0);
            IntentUtil.cancelAlarm(getApplicationContext(),pending);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all shared preferences except two values read beforehand and written back: the guide
     * flag, kept only when exactly "true", and the server address.
     */
    private void removeAllInformation() {
        try{
            boolean resaveNaverSeen = false;
            String tmpValue = PreferenceUtil.getStringNoEncodingSharedPreference(this, "guide_naver_see");
            if (tmpValue != null) {
                if (tmpValue.equals("true")) {
                    resaveNaverSeen = true;
                }
            }
            // Read before the wipe, since deleteAllSharedPreference would remove it.
            String server = PreferenceUtil.getStringNoEncodingSharedPreference(this, "serveraddress");
            //서버 주소 외 모든 데이터 삭제
            PreferenceUtil.deleteAllSharedPreference(this);
            if (resaveNaverSeen) {
                PreferenceUtil.setStringNoEncodingSharedPreference(this, "guide_naver_see", "true");
            }
            PreferenceUtil.setStringNoEncodingSharedPreference(this, "serveraddress", server);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the app's package is listed in a qualifying foreground process, read through
     * the hidden processState field.
     */
    private boolean checkRunningApp() {
        boolean result = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            Field processStateField =
                    ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            // The return at the end of the loop body means at most one process that passes the
            // filter is examined.
            for(ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                // only the first foreground process is inspected
                if (procInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        procInfo.importanceReasonCode != 0) {
                    continue;
                }

                // hidden process state, read via reflection
                int processState = processStateField.getInt(procInfo);
                // Only this processState value leads to the package-list check; every other value
                // returns false.
                if (processState == 2) {
                    for(int i=0; i<procInfo.pkgList.length; i++) {
                        if(procInfo.pkgList[i].equals("com.fensatra.oemsearch")) {
                            return true;
                        }
                    }
                }
                return result;
            }
        } catch (NoSuchFieldException e) {
            // Reflection failures are rethrown unchecked, so the caller sees a crash instead of
            // false.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Builds and sends a deregistration request to the push gateway with the stored token, service
     * key, a four-digit sequence and a device UUID; the result is only logged.
     */
    public void unregisterFCM() {
        requestGCM requestgcm = new requestGCM();
        String CTN_IMSI_HASH = PreferenceUtil.getStringNoEncodingSharedPreference(getApplicationContext(), "CTN_IMSI_HASH");
        Log.d("Gcm", "IMSI HASH " + CTN_IMSI_HASH.hashCode());

        String androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = null;
        try {
            // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same ANDROID_ID always maps
            // to the same device UUID.
            deviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String m_server_seqNumber  = "";
        int m_seqNumber = PreferenceUtil.getIntSharedPreference(getApplicationContext(), "GCMSEQ");

        // The stored sequence wraps after 9999: e.g. stored 41 becomes 42, stored 9999 becomes 0.
        if(m_seqNumber == 9999) {
            m_seqNumber = 0;
        }else {
            m_seqNumber += 1;
        }

        // Zero-pads to four digits: 7 becomes "0007", 42 "0042", 512 "0512", 1234 stays "1234".
        if(m_seqNumber < 10) {
            m_server_seqNumber = "000" + Integer.toString(m_seqNumber);
        }else if(m_seqNumber >= 10 && m_seqNumber < 100) {
            m_server_seqNumber = "00" + Integer.toString(m_seqNumber);
        }else if(m_seqNumber >= 100 && m_seqNumber <= 999) {
            m_server_seqNumber = "0" + Integer.toString(m_seqNumber);
        }else {
            m_server_seqNumber = Integer.toString(m_seqNumber);
        }

        // Saved before the request is sent, so the sequence advances even if deregistration fails.
        PreferenceUtil.setIntSharedPreference(getApplicationContext(), "GCMSEQ", m_seqNumber);

        Log.d(TAG, "unregisterFCM");
        requestgcm.REQUEST_PART = "app";
        requestgcm.REQUEST_TIME = StringUtil.getCurrentHhmm();
        // The padded sequence is appended to the prefix, so successive calls send different
        // PUSH_ID values.
        requestgcm.PUSH_ID = StringUtil.GetGCMPushID() + m_server_seqNumber;
        requestgcm.APPLICATION_ID = "YOUR_APPLICATION_ID";
        requestgcm.SERVICE_ID = "YOUR_SERVICE_ID";
        requestgcm.DEVICE_TOKEN = PreferenceUtil.getStringNoEncodingSharedPreference(getApplicationContext(), "gcmRegID");
        requestgcm.APP_PUSH_TYPE = "GCM";
        requestgcm.SERVICE_KEY = PreferenceUtil.getStringSharedPreference(getApplicationContext(), "CTN");
        requestgcm.DEVICE_ID = deviceUuid.toString();
        Log.d("Gcm", "uuid " + deviceUuid.toString());

        new registerFCM(getApplicationContext(), requestgcm, "http://pushgw.example:5556/restapi/subscriber/deregister", new registerFCM.Callback() {
            @Override
            public void onSuccess(requestGCMResult result) throws JsonIOException {
                Log.d("Gcm", "result " + result.ERROR.MESSAGE);
            }
        });

    }

    /**
     * Starts HAService explicitly with the show-push-message action, passing all sixteen payload
     * fields as extras under their payload names.
     */
    private void callPopupService(GcmPayload gcmPayload) {
        Log.d("Gcm", "CALL POPUP SERVICE");
        Intent serviceIntent = new Intent("com.fensatra.oemsearch.HAService");
        // setAction replaces the action given to the constructor, and setClass makes the intent
        // explicit, so only HAService receives it.
        serviceIntent.setAction("com.fensatra.oemsearch.HA_SHOW_PUSH_MESSAGE");
        serviceIntent.setClass(this, HAService.class);

        serviceIntent.putExtra("ITITLE", gcmPayload.ITITLE);
        serviceIntent.putExtra("ITXT", gcmPayload.ITXT);
        serviceIntent.putExtra("ILNK", gcmPayload.ILNK);
        serviceIntent.putExtra("PIMG", gcmPayload.PIMG);
        serviceIntent.putExtra("PTITLE", gcmPayload.PTITLE);
        serviceIntent.putExtra("PTXT1", gcmPayload.PTXT1);
        serviceIntent.putExtra("PTXT2", gcmPayload.PTXT2);
        serviceIntent.putExtra("BTN1", gcmPayload.BTN1);
        serviceIntent.putExtra("BTN1TYPE", gcmPayload.BTN1TYPE);
        serviceIntent.putExtra("BTN1LNK", gcmPayload.BTN1LNK);
        serviceIntent.putExtra("BTN2", gcmPayload.BTN2);
        serviceIntent.putExtra("BTN2TYPE", gcmPayload.BTN2TYPE);
        serviceIntent.putExtra("BTN2LNK", gcmPayload.BTN2LNK);
        serviceIntent.putExtra("RSVD1", gcmPayload.RSVD1);
        serviceIntent.putExtra("RSVD2", gcmPayload.RSVD2);
        serviceIntent.putExtra("RSVD3", gcmPayload.RSVD3);

        startService(serviceIntent);
    }
}
