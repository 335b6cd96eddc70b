/*
 * Registers the device for push messages and then refreshes the app's auth token, as one chain of
 * calls. onHandleIntent gets an FCM token, calls sendRegistrationId and records the token and time
 * in SharedPreferences. sendRegistrationId builds a requestGCM payload around a four-digit counter
 * kept in preferences. Its success callback calls regPUSH, which reschedules this same service
 * through an alarm and then calls requestAuthToken. requestAuthToken stores the member sequence
 * and bearer token and stops the service. If push registration fails, the alarm is reset to 12
 * hours and MainActivity is opened with an error popup action.
 */
package com.fensatra.oemsearch.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.fensatra.oemsearch.R;
import com.fensatra.oemsearch.api.requestGCM;
import com.fensatra.oemsearch.api.requestGCMResult;
import com.fensatra.oemsearch.api.requestPUSHRegResult;
import com.fensatra.oemsearch.api.requestTokenResult;
import com.fensatra.oemsearch.api.serviceError2;
import com.fensatra.oemsearch.network.registerFCM;
import com.fensatra.oemsearch.network.requestPUSHReg;
import com.fensatra.oemsearch.network.requestToken;
import com.fensatra.oemsearch.util.IntentUtil;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class RegistrationIntentService extends IntentService {

    public final static String TAG = "reg";

    public RegistrationIntentService() {
        // The string passed to IntentService becomes the worker thread's name, so it is left empty
        // here.
        super("");
    }


    /**
     * Runs on the IntentService worker thread, so the blocking token fetch below does not stall
     * the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            String defaultSenderId = getString(R.string.gcm_defaultSenderId);

            // getToken with a sender id and the "GCM" scope blocks and throws IOException on
            // failure; that is caught below, so nothing is sent or stored in that case.
            String Token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(this)).getToken(defaultSenderId, "GCM");
            // A null token skips registration and leaves the stored gcmRegID and REGGCMTIME
            // unchanged.
            if(Token != null)
            {
                PreferenceUtil.getStringNoEncodingSharedPreference(getApplicationContext(),"gcmRegID");
                    sendRegistrationId(Token);
                    PreferenceUtil.setStringNoEncodingSharedPreference(getApplicationContext(), "gcmRegID", Token);
                    // The time is stored as epoch milliseconds in text form.
                    PreferenceUtil.setStringNoEncodingSharedPreference(getApplicationContext(), "REGGCMTIME", String.valueOf(System.currentTimeMillis()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationId(String Token) {

        requestGCM gcm = new requestGCM();
        PreferenceUtil.getStringNoEncodingSharedPreference(this,"CTN_IMSI_HASH");

        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID uuid = null;
        try {
            // A name-based UUID is derived from the ANDROID_ID bytes, so the same ANDROID_ID
            // always yields the same DEVICE_ID.
            uuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // GCMSEQ is incremented on every registration and wraps from 9999 back to 0, which keeps
        // it within four digits.
        int m_seqNumber = PreferenceUtil.getIntSharedPreference(this, "GCMSEQ");
        String m_server_seqNumber = null;

        if (m_seqNumber == 9999){
            m_seqNumber = 0;
        } else {
            m_seqNumber = m_seqNumber + 1;
        }

        // Zero-pads the counter to four characters: 7 becomes "0007", 42 becomes "0042", 9999
        // rolling over gives "0000". The final branch covers 1000 to 9999.
        if (m_seqNumber < 10) {
            m_server_seqNumber = "000" + Integer.toString(m_seqNumber);
        } else if (m_seqNumber >= 10 && m_seqNumber < 100) {
            m_server_seqNumber = "00" + Integer.toString(m_seqNumber);
        } else if (m_seqNumber >= 100 && m_seqNumber <= 999) {
            m_server_seqNumber = "0" + Integer.toString(m_seqNumber);
        } else {
            m_server_seqNumber = Integer.toString(m_seqNumber);
        }

        // The new counter is saved before the request is sent, so every call uses up a number
        // whether or not the server accepts it.
        PreferenceUtil.setIntSharedPreference(this, "GCMSEQ", m_seqNumber);
        gcm.REQUEST_PART = "app";
        gcm.REQUEST_TIME = StringUtil.getCurrentHhmm();
        // PUSH_ID is the StringUtil prefix followed directly by the four-digit counter.
        gcm.PUSH_ID = StringUtil.GetGCMPushID() + m_server_seqNumber;
        gcm.APPLICATION_ID = "YOUR_APPLICATION_ID";
        gcm.SERVICE_ID = "YOUR_SERVICE_ID";
        gcm.DEVICE_TOKEN = Token;
        gcm.APP_PUSH_TYPE = "GCM";
        // CTN is read through the encoding getter, unlike gcmRegID and REGGCMTIME, which use the
        // NoEncoding variant.
        gcm.SERVICE_KEY = PreferenceUtil.getStringSharedPreference(this,"CTN");
        gcm.DEVICE_ID = uuid.toString();

        // Only onSuccess is supplied, so push registration (regPUSH) continues only after this
        // request succeeds.
        new registerFCM(this, gcm, "http://gateway.example:5556/restapi/subscriber/register/gcm", new registerFCM.Callback() {
            @Override
            public void onSuccess(requestGCMResult result) throws JsonIOException {
                Log.d(TAG, "result " + result.ERROR.MESSAGE
                );
                regPUSH(Token);
            }
        });

    }

    //request token
    private  void requestAuthToken()
    {
        try
        {
            // Both callbacks call stopSelf, so the chain ends here on either outcome.
            new requestToken(this, new requestToken.Callback() {
                @Override
                public void onSuccess(requestTokenResult result) throws JsonIOException {
                    PreferenceUtil.setStringSharedPreference(getApplicationContext(), "seq_member", result.seqMember);
                    // The access token is stored with the "Bearer " prefix already added.
                    PreferenceUtil.setStringNoEncodingSharedPreference(getApplicationContext(), "token", "Bearer " + result.access_token);
                    RegistrationIntentService.this.stopSelf();
                }

                @Override
                public void onFail(String errorMessage) {
                    Log.d(TAG,"REGISTRATION REQUEST TOKEN onFail");
                    RegistrationIntentService.this.stopSelf();
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void regPUSH(String Token)
    {
        new requestPUSHReg(this,Token, new requestPUSHReg.Callback() {
            @Override
            public void onSuccess(requestPUSHRegResult result) throws JsonIOException {
                Log.d(TAG, "result " + result.ERRMSG + " updateInterval " + result.RESULTDATA.updateInterval);

                // This PendingIntent uses the same target, request code 1234 and flags as the one
                // in onFail, so cancelling it removes whichever alarm was set before a new one is
                // scheduled.
                Intent alarmintent = new Intent(getApplicationContext(),RegistrationIntentService.class);
                PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1234, alarmintent,0);

                IntentUtil.cancelAlarm(getApplicationContext(), pi);

                if (result.RESULTDATA.updateInterval != null) {
                    // updateInterval is in hours. For example, "6" gives 6*60*60*1000 = 21,600,000
                    // ms. Text that is not a number makes Integer.valueOf throw
                    // NumberFormatException.
                    IntentUtil.startAlarm(getApplicationContext(),pi, Integer.valueOf(result.RESULTDATA.updateInterval)*60*60*1000);
                }else{
                    // Without a server interval, the service is rescheduled after 12 hours, which
                    // is 43,200,000 ms.
                    IntentUtil.startAlarm(getApplicationContext(),pi, 12*60*60*1000);
                }
                System.currentTimeMillis();
                // The token refresh runs only after the alarm has been rescheduled.
                requestAuthToken(); //request token
            }

            @Override
            public void onFail(String errorMessage) {

                // On failure the service is still rescheduled for 12 hours and still requests a
                // token, the same as on success.
                try{
                    Intent alarmintent = new Intent(getApplicationContext(),RegistrationIntentService.class);
                    PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1234, alarmintent,0);
                    IntentUtil.cancelAlarm(getApplicationContext(), pi);
                    IntentUtil.startAlarm(getApplicationContext(),pi, 12*60*60*1000);
                    requestAuthToken(); //request token
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // The finally block still runs after this return, so the error popup is
                    // launched on every failure path.
                    return;
                }
                finally {
                // 서버내부 오류. 팝업발생
                Gson gson = new Gson();
                // errorMessage is expected to be JSON matching serviceError2, and only its
                // resultMessage reaches the activity.
                serviceError2 msg = gson.fromJson(errorMessage, serviceError2.class);
                Intent it = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
                // context, not an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                it.setAction("com.fensatra.oemsearch.ERRORPOPUP");
                it.setPackage("com.fensatra.oemsearch");
                // An explicit component sends the ERRORPOPUP action straight to MainActivity.
                it.setComponent(new ComponentName("com.fensatra.oemsearch","com.fensatra.oemsearch.MainActivity"));
                it.putExtra("errorMessage", msg.resultMessage);
                RegistrationIntentService.this.startActivity(it);
            }

            }
        });


    }
}
