/*
 * Shows the fixed list of terms a user agreed to and lets them withdraw consent to turn the number
 * guidance service off, or back out and keep it on. Each exit path writes the
 * NUMBER_GUIDANCE_SERVICE_ENABLED global setting and sets the activity result with a boolean
 * STATUS extra before the activity finishes. Withdrawal sends a cancel request, then on success or
 * failure alike deregisters push, wipes stored preferences and shows a confirmation popup. The
 * boolean flags tie the handlers together: dontCallAddressBook and currentAgreeStatus decide
 * whether onStop still writes the "enabled" result, and stopRequestAgree stops a second cancel
 * request until the fragment is stopped.
 */
package com.fensatra.oemsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.fensatra.oemsearch.api.requestGCM;
import com.fensatra.oemsearch.api.requestGCMResult;
import com.fensatra.oemsearch.api.requestTermDetailResult;
import com.fensatra.oemsearch.api.requestTermListResult;
import com.fensatra.oemsearch.gcm.RegistrationIntentService;
import com.fensatra.oemsearch.network.registerFCM;
import com.fensatra.oemsearch.network.requestTermAgreeCancel;
import com.fensatra.oemsearch.util.IntentUtil;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class TermCancelDialogFragment extends DialogFragment {
    /**
     * Result extra key: true means the service stays enabled, false means consent was withdrawn.
     */
    public static final String STATUS = "status";
    public static final String HASH_ID = "hash";
    public static final String ACTION_HA_STATISTIC_CLIENT_RESULT = "com.fensatra.oemsearch.HA_STATISTIC_CLIENT.RESULT";

    private TextView term_agreeCancel_btn;
    private TextView term_disagree_btn;
    private ListView termlistView;
    /**
     * Always six entries, built locally by setTermList rather than fetched.
     */
    private TermList[] termlist;
    private TermListAdapter adapter;
    private AlertDialog alert;
    private ScrollView scroll;
    public static final String TAG = "TermCancel";
    /**
     * Starts true and becomes false only after a withdrawal; onStop reports "enabled" only while
     * it is still true.
     */
    private boolean currentAgreeStatus;
    /**
     * Once true, onStop no longer writes the enabled setting or result. Back-out, withdrawal and
     * opening a term's detail all set it.
     */
    private boolean dontCallAddressBook;
    private boolean isBlockScroll;
    private TextView serviceCancel_term_text;
    /**
     * Set when the cancel request is sent, so repeated taps send only one request; cleared in
     * onStop.
     */
    private boolean stopRequestAgree;
    /**
     * True only between a completed withdrawal and the next onResume, read through
     * getCheckServiceOff.
     */
    private boolean clickServiceoff;

    public static TermCancelDialogFragment newInstance() {
        return new TermCancelDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.term_fragment,container,false);
        term_disagree_btn = (TextView)view.findViewById(R.id.term_disagree_btn);
        term_agreeCancel_btn = (TextView)view.findViewById(R.id.term_agreecancel_btn);
        termlistView = (ListView)view.findViewById(R.id.termlistview);
        ImageView back_term = (ImageView)view.findViewById(R.id.back_term);
        termlistView.setDivider(null);
        termlistView.setDividerHeight(0);
        // Every new view starts in the agreed, not-yet-answered state, whatever an earlier view
        // left behind.
        currentAgreeStatus = true;
        dontCallAddressBook = false;
        isBlockScroll = false;
        stopRequestAgree = false;
        scroll = (ScrollView)view.findViewById(R.id.list_scrollview);

        // Consuming the touch event blocks scrolling
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isBlockScroll;
            }
        });

        Log.d(TAG, "TermCancelDialogFragment 108");
        // Must run after termlistView is found and isBlockScroll is reset, because it fills the
        // list and may set isBlockScroll to true.
        setTermList();

        term_disagree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finishing, so the caller receives STATUS true.
                disagreeCancel();
                // From API 21 the task is also dropped from the recents list; older versions only
                // finish the activity.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().finishAndRemoveTask();
                } else {
                    getActivity().finish();
                }
            }
        });
        term_agreeCancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A first tap sends the request; a second tap before onStop finds the flag set
                    // and does nothing.
                    if(!stopRequestAgree) {
                        stopRequestAgree = true;
                        new requestTermAgreeCancel("/search/terms/agreementcancel", getActivity(), new requestTermAgreeCancel.Callback() {
                            @Override
                            public void onSuccess(requestTermDetailResult result) throws JsonIOException {
                                // Set first so that when the activity later stops, onStop does not
                                // overwrite the 0 written below with 1.
                                dontCallAddressBook = true;
                                try {
                                    // Deregistration reads the push token and service key from
                                    // preferences, so it must come before removeAllInformation
                                    // deletes them.
                                    unregisterFCM();
                                    removeAllInformation();
                                    Log.d(TAG, "SETRESULT FALSE");
                                    Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 0);
                                    clickServiceoff = true;
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(STATUS,false);
                                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                                    currentAgreeStatus = false;
                                    // Always true here, so the popup keeps its default body text.
                                    showSuccessPopup(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String errorstr) {
                                // Runs the same local teardown as onSuccess, so the service is
                                // switched off on the device whether or not the server request
                                // succeeded.
                                try {
                                    dontCallAddressBook = true;
                                    unregisterFCM();
                                    removeAllInformation();
                                    Log.d(TAG, "SETRESULT FALSE");
                                    Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 0);
                                    clickServiceoff = true;
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(STATUS,false);
                                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                                    currentAgreeStatus = false;
                                    showSuccessPopup(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch(Exception e) {}
            }
        });

        back_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    disagreeCancel();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAndRemoveTask();
                    } else {
                        getActivity().finish();
                    }
                } catch(Exception e) {}
            }
        });

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears the withdrawal marker each time the fragment comes back to the foreground.
        clickServiceoff = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the user send the cancel request again after returning to this screen.
        stopRequestAgree = false;
        boolean screenOn;

        // Stops caused by the screen turning off are skipped, so only a real departure counts as
        // keeping the service.
        PowerManager pm = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            screenOn = pm.isInteractive();
        } else {
            screenOn = pm.isScreenOn();
        }

        if(screenOn) {
            // Example: pressing Home with the screen on and no button tapped leaves both flags at
            // their initial values, so enabled=1 and STATUS true are written.
            if(currentAgreeStatus) {
                if(!dontCallAddressBook) {
                    sendTermAgreeResultToOEM(currentAgreeStatus, true);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any destruction of this fragment also ends its host activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().finishAndRemoveTask();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Builds the confirmation dialog on the UI thread, because the cancel callbacks call it. The
     * OK button and the Back key both finish the activity.
     */
    public void showSuccessPopup(final boolean success) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "showSuccessPopup");
                    // Stops a second dialog from stacking on one that is already showing.
                    if (alert != null && alert.isShowing()) {
                        return;
                    }
                    AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View view = inflater.inflate(R.layout.custom_dialog_title, null);
                    View body = inflater.inflate(R.layout.custom_dialog_body, null);
                    // Only a failure swaps in the alternative body text; success keeps the
                    // layout's own text.
                    if(!success) {
                        TextView body_text = (TextView) body.findViewById(R.id.agree_cancel_body_text);
                        body_text.setText(R.string.agree_popup_body_cancel_fail);
                    }
                    alertBuild.setCustomTitle(view);
                    alertBuild.setView(body);
                    // Touching outside cannot dismiss the dialog, so the user leaves only through
                    // OK or Back.
                    alertBuild.setCancelable(false);
                    alertBuild.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        getActivity().finishAndRemoveTask();
                                    } else {
                                        getActivity().finish();
                                    }
                                    break;
                            }
                            // Returning false leaves the key to the dialog's default handling
                            // after the finish call.
                            return false;
                        }
                    });
                    alert = alertBuild.create();
                    TextView ok_btn = (TextView) body.findViewById(R.id.ok_btn);
                    ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getActivity().finishAndRemoveTask();
                            } else {
                                getActivity().finish();
                            }
                        }
                    });
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps result to the setting value (true gives 1, false gives 0) and passes the same boolean
     * back as the STATUS extra.
     */
    private void sendTermAgreeResultToOEM(boolean result, boolean callAddressBook) {
        Log.d(TAG,"sendTermAgreeResultToOEM " + result);
        Intent resultIntent = new Intent();
        if(result) {
            Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 1);
        } else {
            Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 0);
        }
        resultIntent.putExtra(STATUS,result);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the primitive field.
     */
    public void setCallAddressBook(Boolean set) {
        dontCallAddressBook = set;
    }

    /**
     * Wipes every stored preference except two "seen" flags and the server address, then cancels
     * the scheduled registration alarm. Any exception is logged and the remaining steps are
     * skipped.
     */
    private void removeAllInformation() {
        try {
            boolean resaveNaverSeen = false;
            boolean resavetutNaverSeen = false;
            String temp = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "guide_naver_see");
            // A flag is kept only if it was stored exactly as "true"; a missing or other value is
            // not re-saved.
            if (temp != null) {
                if (temp.equals("true")) {
                    resaveNaverSeen = true;
                }
            }
            temp = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "tutorial_naver_see");
            if (temp != null) {
                if (temp.equals("true")) {
                    resavetutNaverSeen = true;
                }
            }

            String server = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "serveraddress");

            // Everything kept has been read into locals above, because this call clears all of it.
            PreferenceUtil.deleteAllSharedPreference(getActivity());

            if(resaveNaverSeen) {
                PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(),"guide_naver_see","true");
            }

            if(resavetutNaverSeen) {
                PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(),"tutorial_naver_see","true");
            }

            PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(),"serveraddress",server);

            Intent alarm = new Intent(getActivity().getApplicationContext(), RegistrationIntentService.class);
            // Cancelling only finds the alarm if this PendingIntent equals the one used to
            // schedule it, so the same service class and request code are required.
            PendingIntent pendingIntent = PendingIntent.getService(getActivity().getApplicationContext(), 1234, alarm,0);
            IntentUtil.cancelAlarm(getActivity().getApplicationContext(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a JSON array of preference keys and blanks each one to an empty string. A missing list
     * parses to null, and then nothing changes.
     */
    private void removeCategoryNameList() {
        Gson gson = new Gson();
        String temp = PreferenceUtil.getStringSharedPreference(getActivity(), "CategoryNameList");
        String[] getItems = gson.fromJson(temp, String[].class);

        ArrayList<String> searchList;
        if(getItems != null) {
            searchList = new ArrayList<>(Arrays.asList(getItems));
            for(int i = 0; i < searchList.size(); i++) {
                PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(),searchList.get(i),"");
            }
        }
    }

    /**
     * For each key in the JSON array stored under category_key, reads the value stored at that key
     * and blanks the preference named by that value. Errors are logged and stop the loop.
     */
    public void deleteCategoryListAll() {
        try {
            Gson gson = new Gson();
            String keyList = PreferenceUtil.getStringSharedPreference(getActivity(),"category_key");
            if(keyList != null) {
                String[] keyArray = gson.fromJson(keyList, String[].class);
                for (int i = 0; i < keyArray.length; i++) {
                    String temp = PreferenceUtil.getStringSharedPreference(getActivity(),keyArray[i]);
                    PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(),temp,"");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backing out keeps consent: it writes enabled=1 with STATUS true and marks the result as
     * already given, so onStop does not write it again.
     */
    public void disagreeCancel() {
        Log.d(TAG, "sendBroadcast STATUS true");
        dontCallAddressBook = true;

        try {
            Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED", 1);
            Intent resultIntent = new Intent();
            resultIntent.putExtra(STATUS,true);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a push deregistration request for this device. A persisted counter makes each
     * request's push ID different.
     */
    public void unregisterFCM() {
        requestGCM gcm = new requestGCM();

        String androidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = null;
        try {
            // Name-based UUIDs are deterministic, so the same device ID always gives the same
            // DEVICE_ID.
            deviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String m_server_seqNumber = null;
        int m_seqNumber = PreferenceUtil.getIntSharedPreference(getActivity(), "GCMSEQ");

        // Sequence number wraps after 9999 and is sent zero-padded to four digits
        if (m_seqNumber == 9999) {
            m_seqNumber = 0;
        } else {
            m_seqNumber++;
        }
        // Worked examples: stored 41 becomes 42 and is sent as "0042"; stored 999 becomes 1000 and
        // is sent as "1000"; stored 9999 wraps to 0 and is sent as "0000".
        if (m_seqNumber < 10) {

            m_server_seqNumber = "000" + Integer.toString(m_seqNumber);
        } else if (m_seqNumber >= 10 && m_seqNumber < 100) {
            m_server_seqNumber = "00" + Integer.toString(m_seqNumber);
        } else if (m_seqNumber >= 100 && m_seqNumber <= 999) {
            m_server_seqNumber = "0" + Integer.toString(m_seqNumber);
        } else {
            m_server_seqNumber = Integer.toString(m_seqNumber);
        }

        // The new value is saved before the request, so the next call continues from it even if
        // this request fails.
        PreferenceUtil.setIntSharedPreference(getActivity(), "GCMSEQ", m_seqNumber);

        Log.d(TAG, "unregisterFCM");
        gcm.REQUEST_PART = "app";
        gcm.REQUEST_TIME = StringUtil.getCurrentHhmm();
        gcm.PUSH_ID = StringUtil.GetGCMPushID() + m_server_seqNumber;
        gcm.APPLICATION_ID = "YOUR_APPLICATION_ID";
        gcm.SERVICE_ID = "YOUR_SERVICE_ID";
        gcm.DEVICE_TOKEN = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(),"gcmRegID");
        gcm.APP_PUSH_TYPE = "GCM";
        gcm.SERVICE_KEY = PreferenceUtil.getStringSharedPreference(getActivity(), "CTN");
        gcm.DEVICE_ID = deviceUuid.toString();

        // The success result is ignored; nothing here waits for deregistration to finish.
        new registerFCM(getActivity(), gcm, "http://push-gateway.example:5556/restapi/subscriber/deregister",new registerFCM.Callback() {
            @Override
            public void onSuccess(requestGCMResult result) throws JsonIOException {
            }
        });
    }

    /**
     * Fills the list with six fixed, required terms and decides whether the page scroll should be
     * locked.
     */
    private void setTermList() {
        try {
            Log.d(TAG, "TermCancelDialogFragment 537");
            termlist = new TermList[6];
            for(int i = 0; i < termlist.length; i++) {
                termlist[i] = new TermList();
            }
            termlist[0].termsid = "1";
            termlist[0].orderno = "1";
            termlist[0].termstitle = "서비스 이용 약관";
            termlist[0].requiredYn = "Y";

            termlist[1].termsid = "2";
            termlist[1].orderno = "2";
            termlist[1].termstitle = "개인정보수집 및 이용";
            termlist[1].requiredYn = "Y";

            termlist[2].termsid = "3";
            termlist[2].orderno = "3";
            termlist[2].termstitle = "개인정보 처리 위탁 및 제3자 제공";
            termlist[2].requiredYn = "Y";

            termlist[3].termsid = "4";
            termlist[3].orderno = "4";
            termlist[3].termstitle = "위치정보 이용";
            termlist[3].requiredYn = "Y";

            termlist[4].termsid = "5";
            termlist[4].orderno = "5";
            termlist[4].termstitle = "접근 권한";
            termlist[4].requiredYn = "Y";

            termlist[5].termsid = "6";
            termlist[5].orderno = "6";
            termlist[5].termstitle = "만 14세 이상 서비스 사용 동의";
            termlist[5].requiredYn = "Y";

            Log.d(TAG, "TermCancelDialogFragment 569");
            ArrayList<TermList> listItems = new ArrayList<TermList>(Arrays.asList(termlist));
            // The adapter's third argument is stored but never read inside the adapter.
            adapter = new TermListAdapter(getActivity(), listItems, false);
            termlistView.setAdapter(adapter);
            Log.d(TAG, "TermCancelDialogFragment 573");
            // With six items this test always passes, so only the auto-rotate setting decides. A
            // missing setting reads as 0, which locks scrolling.
            if(listItems.size() < 7) {
                if(Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    isBlockScroll = true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One row of the list. requiredYn holds "Y" for a required term; any other value is treated as
     * optional.
     */
    public class TermList {
        public String termsid;
        public String orderno;
        public String termstitle;
        public String requiredYn;
    }

    /**
     * Shows one row per term; tapping a row opens that term's full text through the host activity.
     */
    public class TermListAdapter extends BaseAdapter {

        ArrayList<TermList> result;
        LayoutInflater inflater;
        boolean serviceOnOff;

        public TermListAdapter(Context context, ArrayList<TermList> termList, boolean serviceon) {
            result = termList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            serviceOnOff = serviceon;
        }

        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final Context context = parent.getContext();
            final int pos = position;
            View v = convertView;
            // A recycled row already carries its ViewHolder, so inflating and finding the views
            // happens only for new rows.
            if (v == null) {
                v = inflater.inflate(R.layout.termoff_list_layout, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.termBody = (TextView) v.findViewById(R.id.term_body);
                viewHolder.termDetail = (ImageView) v.findViewById(R.id.term_detail);
                viewHolder.termListItem = v.findViewById(R.id.term_list_item);
                viewHolder.underline = v.findViewById(R.id.underline);
                v.setTag(viewHolder);
            }

            final ViewHolder holder = (ViewHolder) v.getTag();

            // The last row hides its separator; every other row shows it again, because a recycled
            // view may have had it hidden.
            if (pos == result.size() - 1) {
                holder.underline.setVisibility(View.GONE);
            } else {
                holder.underline.setVisibility(View.VISIBLE);
            }
            // Example: a title with requiredYn "Y" gets the required suffix; "N" gets the optional
            // one. A null value throws here.
            if (result.get(pos).requiredYn.equals("Y")) {
                holder.termBody.setText(result.get(pos).termstitle + "(필수)");
            } else {
                holder.termBody.setText(result.get(pos).termstitle + "(선택)");
            }
            holder.termDetail.setVisibility(View.VISIBLE);
            holder.termListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marked first so that the stop caused by opening the detail does not write
                    // the "enabled" result.
                    dontCallAddressBook = true;
                    showDetailAddress(context, pos);
                }
            });

            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return result.get(position);
        }

        public void showDetailAddress(Context context, int pos) {
            // Assumes the host is MainActivity; any other host throws ClassCastException, which is
            // caught and logged.
            try {
                ((MainActivity) getActivity()).showTermDetailView(result.get(pos).termsid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class ViewHolder {
            TextView termBody;
            ImageView termDetail;
            View termListItem;
            View underline;
        }
    }
    /**
     * Lets the host ask whether a withdrawal finished since the last resume.
     */
    public boolean getCheckServiceOff() {
        return clickServiceoff;
    }

    /**
     * True makes the scroll view consume touches, which locks the page scroll.
     */
    public void setScroll(boolean value) {
        isBlockScroll = value;
    }

    requestTermListResult requestResult;
}
