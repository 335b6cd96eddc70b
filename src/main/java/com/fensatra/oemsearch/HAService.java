/*
 * Runs commands sent to it as started-service intents, chosen by action in onStartCommand:
 * uploading a call event, answering a statistic request with a broadcast, drawing a push-message
 * popup over other apps, stopping itself, or opening the guide screen. The popup is held in mView
 * and attached to the WindowManager. removeView takes it down both before a new popup is built and
 * in onDestroy, so a stopSelf from a button or key press also closes the popup. Binding returns an
 * IRemoteInterface stub whose getAddress returns 0.
 */
package com.fensatra.oemsearch;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonIOException;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fensatra.oemsearch.api.GcmPayload;
import com.fensatra.oemsearch.network.requestCallEvent;

import java.util.ArrayList;

public class HAService extends Service{
    /**
     * Same action string that HAReceiver declares; the statistic result is broadcast under it.
     */
    public static String ACTION_HA_STATISTIC_CLIENT_RESULT = "com.fensatra.oemsearch.HA_STATISTIC_CLIENT.RESULT";
    public static String ACTION_HA_CALL_EVENT = "com.ha.hiddenapp.HA_CALL_EVENT";
    public static String ACTION_REG_TOKEN = "";
    /**
     * The popup root currently shown, replaced on each push message.
     */
    View mView;
    /**
     * Kept as a field because the button listeners read BTN2TYPE, BTN2LNK and ILNK when clicked,
     * after onStartCommand has returned.
     */
    GcmPayload payload;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;

    /**
     * Set by RemoteHandler when it gets a connect message.
     */
    private Messenger mRemote;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("HASERVICE", "START onCreate");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("HASERVICE", "START onStartCommand");
        // Every branch dereferences intent.getAction(). Returning START_NOT_STICKY below means a
        // killed service is not restarted with a null intent.
        if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_CALL_EVENT_SEND")) {
            ArrayList<String> query = intent.getStringArrayListExtra("query");
            // Posts the 14-item list built by HAReceiver to the callevent path. The success
            // callback ignores the result, and this branch does not stop the service.
            new requestCallEvent("/oem/search/callevent",this, query, new requestCallEvent.Callback() {
                @Override
                public void onSuccess(String result) throws JsonIOException {
                }
            });
        } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_STATISTIC_EVENT_SEND")) {
            // status defaults to true if absent. When HAReceiver found no network it has already
            // inverted the value, and it is passed on unchanged here.
            boolean serviceOnOff = intent.getBooleanExtra("status", true);
            boolean callAddressBook = intent.getBooleanExtra("addressbook", false);

            Intent it = new Intent();
            // Included stopped packages so a listening app in the stopped state still receives the
            // result.
            it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            it.setAction(ACTION_HA_STATISTIC_CLIENT_RESULT);
            it.putExtra("status", serviceOnOff);
            sendBroadcast(it);

            Log.d("HASERVICE", "sendBroadcast status " + serviceOnOff + " callAddressBook " + callAddressBook);

            // A one-shot command: the service stops as soon as the result is broadcast.
            stopSelf();
        } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_SHOW_PUSH_MESSAGE")){
            if (mWindowManager == null)
                mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // TopLayout reports key events, and any key event closes the popup through stopSelf
            // and onDestroy.
            TopLayout mPopupMessagelayout = new TopLayout(this , new TopLayout.Callback() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    stopSelf();
                }
            });
            // Removes an earlier popup before mView is reassigned; otherwise that view would stay
            // on screen with no reference left to remove it.
            removeView();
            // Inflating with TopLayout as the root attaches the layout to it and returns that
            // root, so mView is the TopLayout itself.
            mView = inflate.inflate(R.layout.push_dialog_title_body_two_btn , mPopupMessagelayout);
            try {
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

                // The top image is shown only when PIMG is non-empty; otherwise it keeps the
                // layout's default visibility.
                if ((payload.PIMG != null && !payload.PIMG.isEmpty())) {
                    // This configuration tuning is custom. You can tune every option, you may tune some of them,
                    // or you can create default configuration by
                    //  ImageLoaderConfiguration.createDefault(this);
                    // method.
                    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
                    // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3.
                    config.threadPriority(Thread.NORM_PRIORITY - 2);
                    config.denyCacheImageMultipleSizesInMemory();
                    config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
                    // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
                    config.diskCacheSize(10*1024*1024); // 10 MiB
                    config.tasksProcessingOrder(QueueProcessingType.FIFO);
                    // Initialize ImageLoader with configuration.
                    ImageLoader.getInstance().init(config.build());
                    ImageView topImage = (ImageView) mView.findViewById(R.id.push_popup_top_image);
                    topImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(payload.PIMG, topImage);
                }
                View bar = null;
                TextView one_btn = (TextView) mView.findViewById(R.id.one_btn);
                TextView two_btn = (TextView) mView.findViewById(R.id.two_btn);
                TextView mPushTitle = (TextView) mView.findViewById(R.id.push_title);
                TextView mPushDescription = (TextView) mView.findViewById(R.id.push_title_description);
                TextView mPushDetail = (TextView) mView.findViewById(R.id.push_title_detail);
                mView.findViewById(R.id.push_popup);
                // Title and description keep the layout's own text when the payload field is null
                // or empty.
                if ((payload.PTITLE != null && !payload.PTITLE.isEmpty())) {
                    mPushTitle.setText(payload.PTITLE);
                }
                if ((payload.PTXT1 != null && !payload.PTXT1.isEmpty())) {
                    mPushDescription.setText(payload.PTXT1);
                }
                bar  = mView.findViewById(R.id.bar_btn);
                // Unlike the other texts, BTN1 is applied even when it is the empty string.
                if(payload.BTN1 != null) {
                    one_btn.setText(payload.BTN1);
                }
                // The first button only closes the popup.
                one_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopSelf();
                    }
                });
                // With a non-empty BTN2, the second button closes the popup and opens
                // MainActivity's search view; the extras depend on BTN2TYPE.
                if((!(payload.BTN2 == null)) && (!payload.BTN2.isEmpty())){
                    two_btn.setText(payload.BTN2);
                    two_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopSelf();
                            Intent newIntent = new Intent();
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            newIntent.setAction("com.fensatra.oemsearch.HA_SEARCHVIEW");
                            newIntent.setPackage("com.fensatra.oemsearch");
                            newIntent.setComponent(new ComponentName("com.fensatra.oemsearch",
                                    "com.fensatra.oemsearch.MainActivity"));
                            // "LU" passes BTN2LNK as X with poi_id "push", and "LN" passes poi_id
                            // "home". Any other type opens the view without these extras.
                            if ("LU".equals(payload.BTN2TYPE)) {
                                newIntent.putExtra("poi_id", "push");
                                newIntent.putExtra("X", payload.BTN2LNK);
                                newIntent.putExtra("Query", "");
                            } else if ("LN".equals(payload.BTN2TYPE)) {
                                newIntent.putExtra("poi_id", "home");
                                newIntent.putExtra("Query", "");
                            }

                            startActivity(newIntent);
                        }
                    });
                }
                else{
                    // Without BTN2, the detail link, second button and divider bar are hidden, and
                    // the first button is widened to the full width.
                    mPushDetail.setVisibility(View.GONE);
                    two_btn.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);

                    ViewGroup.LayoutParams tempParam = one_btn.getLayoutParams();
                    tempParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    one_btn.setLayoutParams(tempParam);
                }
                // Checked after the hiding branch, so an ILNK shows the detail view again even
                // when BTN2 is absent.
                if((payload.ILNK != null) && (!payload.ILNK.isEmpty())) {
                    mPushDetail.setVisibility(View.VISIBLE);
                    mPushDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopSelf();
                            Intent newIntent = new Intent();
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            newIntent.setAction("com.fensatra.oemsearch.HA_SEARCHVIEW");
                            newIntent.setPackage("com.fensatra.oemsearch");
                            newIntent.setComponent(new ComponentName("com.fensatra.oemsearch",
                                    "com.fensatra.oemsearch.MainActivity"));
                            // Uses the same extras as the "LU" case, with ILNK as X.
                            newIntent.putExtra("poi_id", "push");
                            newIntent.putExtra("X", payload.ILNK);
                            newIntent.putExtra("Query", "");

                            startActivity(newIntent);
                        }
                    });
                }
                // TYPE_PHONE draws the window above other apps at its wrapped size.
                // NOT_TOUCH_MODAL passes touches outside the popup to the windows behind it, and
                // WATCH_OUTSIDE_TOUCH still reports them to the popup as ACTION_OUTSIDE.
                mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                mParams.setTitle("\uc804\ud654\ubc88\ud638 \uc548\ub0b4\uc11c\ube44\uc2a4");
                mWindowManager.addView(mView, mParams);
            }
            catch(Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_SERVICE_STOP")) {
            stopSelf();
        } else if (intent.getAction().equalsIgnoreCase("com.fensatra.oemsearch.HA_SHOW_GUIDE")) {
            try {
                // Sleeps 300 ms on the main thread, where onStartCommand runs, before launching
                // the guide. The service stops only if the launch did not throw.
                Thread.sleep(300);

                Intent guideIntent = new Intent();
                // NEW_TASK is required to start an activity from a Service context.
                guideIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
                guideIntent.setAction("com.fensatra.oemsearch.HA_SHOW_GUIDE");
                guideIntent.setComponent(new ComponentName("com.fensatra.oemsearch", "com.fensatra.oemsearch.MainActivity"));
                startActivity(guideIntent);

                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Service.START_NOT_STICKY;
    }


    /**
     * A message with what 0 stores the Messenger from msg.obj as mRemote. Any other what value
     * calls remoteSendMessage with "TEST".
     */
    private class RemoteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0 : //connect
                    mRemote = (Messenger)msg.obj;
                    break;
                default : //disconnect
                    remoteSendMessage("TEST");
            }
        }
    }

    public void remoteSendMessage(String data) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return mRemoteInterfaceBinder;
    }


    private final IRemoteInterface.Stub mRemoteInterfaceBinder = new IRemoteInterface.Stub() {
        @Override
        public int getAddress() {
            return 0;
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the popup off screen whenever the service ends, which is how each stopSelf in the
        // popup listeners dismisses it.
        removeView();
    }
    /**
     * The getParent check makes a second call, or a call before any popup exists, do nothing.
     */
    private void removeView(){
        if(mWindowManager!= null && mView!=null && mView.getParent()!=null)
            mWindowManager.removeView(mView);
    }
}
