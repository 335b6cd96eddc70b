/*
 * Shows the consent screen for a fixed list of six terms, keeping each row's check state in a
 * parallel termAllAgree array and enabling the agree button only while every required term is
 * checked. Pressing agree clears the stored member id and token, fetches a new token, then posts
 * the agreement list. On success it marks Terms_status and calls runApplication, which either
 * opens MainActivity's web view or switches the guidance setting on, reports true and finishes the
 * activity. The back and refuse buttons, and every failure path, report false through the activity
 * result and show a popup. The dontCallAddressBook and currentAgreeStatus flags decide whether
 * onStop also reports a refusal when the screen goes away.
 */
package com.fensatra.oemsearch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonIOException;
import com.fensatra.oemsearch.api.requestTermAgreeAPI;
import com.fensatra.oemsearch.api.requestTermDetailResult;
import com.fensatra.oemsearch.api.requestTermListResult;
import com.fensatra.oemsearch.api.requestTokenResult;
import com.fensatra.oemsearch.gcm.RegistrationIntentService;
import com.fensatra.oemsearch.network.requestTermAgree;
import com.fensatra.oemsearch.network.requestToken;
import com.fensatra.oemsearch.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 간편검색 약관동의 화면
 */
public class TermDialogFragment extends DialogFragment {

    public static String TAG = "TermDialog";
    /**
     * Read from the arguments in onCreateView; when true, a completed agreement leads into
     * MainActivity's web view instead of finishing the activity.
     */
    private boolean showWeb;
    private LinearLayout termAll;
    /**
     * Filled by setTermList with six entries; index i lines up with termArgeeList[i] and with
     * adapter position i.
     */
    private TermList[] termlist;
    private boolean runHUHU;
    private ListView termlistView;
    private ImageView selectAll;
    private TextView termAllAgree;
    private TextView term_agree_btn, term_disagree_btn;
    private ScrollView scroll;
    /**
     * Returned by the scroll view's touch listener, so true consumes every touch and the
     * ScrollView never scrolls; setTermList sets it when there are fewer than seven terms.
     */
    private boolean isBlockScroll;
    /**
     * When true, onStop skips its refusal report. It is set before actions that report a result
     * themselves or open another screen, and onResume clears it.
     */
    private boolean dontCallAddressBook;
    /**
     * Set true only in runApplication's finishing branch; onStop reports nothing while it is true.
     */
    private boolean currentAgreeStatus;
    private boolean powerOff, screenOn;
    private boolean permissionAgree;
    /**
     * Set true by every failure in the agree flow so runApplication skips all navigation; pressing
     * agree clears it again.
     */
    private boolean leaveTerm = false;
    /**
     * Blocks a second agree request while one is running: the agree button sets it, and only
     * onStop clears it.
     */
    private boolean stopRequestAgree;
    private TextView service_term_text;
    private TermListAdapter adapter = null;
    /**
     * Built only while null, so check states survive a view re-creation within the same fragment
     * instance.
     */
    private termAllAgree[] termArgeeList = null;
    requestTermListResult requestResult;

    /**
     * The flag goes into the arguments bundle, which the framework restores when it re-creates the
     * fragment; onCreateView reads it back.
     */
    public static TermDialogFragment newInstance(boolean showWeb) {
        TermDialogFragment f = new TermDialogFragment();
        Bundle bdl = new Bundle();
        bdl.putBoolean("showWeb", showWeb);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Data for one row; requiredYn "Y" makes the term mandatory.
     */
    public class TermList {
        public String termsid;
        public String orderno;
        public String termstitle;
        public String requiredYn;
    }

    /**
     * Per-row state built in setTermList: mustItem comes from requiredYn, and the other two flags
     * come from searches in the title.
     */
    public class termAllAgree {
        boolean termArgee;
        boolean mustItem;
        boolean isRunHUHU;
        boolean isFourteen;
    }

    public class TermListAdapter extends BaseAdapter {
        ArrayList<TermList> result;
        LayoutInflater inflater;
        public TermListAdapter(Context context, ArrayList<TermList> termList) {
            result = termList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public Object getItem(int i) {
            return result.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.term_list_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.termCheck = (ImageView)v.findViewById(R.id.term_checkbox);
                viewHolder.termBody = (TextView)v.findViewById(R.id.term_body);
                viewHolder.termDetail = (ImageView) v.findViewById(R.id.term_detail);
                viewHolder.huhuTop = (LinearLayout)v.findViewById(R.id.huhu_top);
                viewHolder.huhuDesc = (TextView)v.findViewById(R.id.term_huhu_desc);
                viewHolder.underline = v.findViewById(R.id.underline);
                v.setTag(viewHolder);
            }
            final ViewHolder holder = (ViewHolder)v.getTag();
            // Label suffix rule: required terms get "(필수)"; otherwise a title containing "14"
            // after its first character stays as is, and any other title gets "(선택)". All six
            // fixed terms are required, so "위치정보 이용" shows as "위치정보 이용(필수)".
            if(result.get(pos).requiredYn.equals("Y")) {
                holder.termBody.setText(result.get(pos).termstitle+"(필수)");
            }else {
                if(result.get(pos).termstitle.indexOf("14") > 0)
                    holder.termBody.setText(result.get(pos).termstitle);
                else
                    holder.termBody.setText(result.get(pos).termstitle+"(선택)");
            }
            holder.termDetail.setVisibility(View.VISIBLE);
            holder.huhuDesc.setVisibility(View.GONE);
            // Listeners are rebound on every bind because a recycled view may now stand for a
            // different pos.
            holder.termDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the detail screen opens, so that if this fragment stops while the
                    // detail is shown, onStop does not report a refusal.
                    dontCallAddressBook = true;
                    showDetailAddress(context, pos);
                }
            });

            // Only the last row hides its underline; the check must run on every bind because
            // recycled views keep their previous visibility.
            if(pos == result.size()-1) {
                holder.underline.setVisibility(View.GONE);
            }else {
                holder.underline.setVisibility(View.VISIBLE);
            }
            // Tapping a row flips termArgeeList[pos]. checkAgreeBtn then recomputes the agree
            // button and select-all state, and notifyDataSetChanged redraws the checkbox.
            holder.huhuTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!termArgeeList[pos].termArgee) {
                        termArgeeList[pos].termArgee = true;
                        checkAgreeBtn();
                    }else {
                        termArgeeList[pos].termArgee = false;
                        checkAgreeBtn();
                    }
                    notifyDataSetChanged();
                }
            });

            // The checkbox is drawn from termArgeeList, not from the view, since a recycled view
            // still shows the previous row's state.
            if(termArgeeList[pos].termArgee) {
                holder.termCheck.setSelected(true);
            }else {
                holder.termCheck.setSelected(false);
            }
            return v;
        }

        /**
         * Casts the host activity to MainActivity to open the term with this row's termsid; any
         * exception, including a failed cast, is printed and swallowed.
         */
        public void showDetailAddress(Context context, int pos) {
           try {
                ((MainActivity)getActivity()).showTermDetailView(result.get(pos).termsid);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        class ViewHolder {
            ImageView termCheck;
            TextView termBody;
            ImageView termDetail;
            LinearLayout huhuTop;
            TextView huhuDesc;
            View underline;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.term_fragment2, container, false);
        selectAll = (ImageView)v.findViewById(R.id.checkBoxAll);
        termAll = (LinearLayout)v.findViewById(R.id.checkAll);
        termlistView = (ListView)v.findViewById(R.id.termlistview);
        ImageView back_term = (ImageView)v.findViewById(R.id.back_term);
        termAllAgree = (TextView)v.findViewById(R.id.term_all_agree);
        Log.d(TAG, "TermDialogFragment 121");

        term_agree_btn = (TextView)v.findViewById(R.id.term_agree_btn);
        term_disagree_btn = (TextView)v.findViewById(R.id.term_disagree_btn);
        // Starts disabled; checkAgreeBtn or select-all enables it once every required term is
        // checked.
        term_agree_btn.setEnabled(false);
        scroll = (ScrollView)v.findViewById(R.id.list_scrollview);
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return isBlockScroll;
            }
        });
        // Requires the arguments set by newInstance; a fragment built without them would fail
        // here.
        showWeb = getArguments().getBoolean("showWeb");

        termlistView.setDivider(null);
        termlistView.setDividerHeight(0);
        // Flags are reset each time the view is created, before setTermList runs.
        isBlockScroll = false;
        currentAgreeStatus = false;
        dontCallAddressBook = false;
        powerOff = false;
        stopRequestAgree = false;
        Log.d(TAG, "TermDialogFragment 149");
        // Must come after termlistView is found, because setTermList attaches the adapter to it.
        setTermList();

        back_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Writing to Settings.Global needs a system-level permission. If this write
                    // throws, the empty catch also skips the report and the popup that follow.
                    dontCallAddressBook = true;
                    Settings.Global.putInt(getActivity().getContentResolver(),
                            "NUMBER_GUIDANCE_SERVICE_ENABLED", 0);

                    sendTermAgreeResultToOEM(false, false);
                    ((MainActivity) getActivity()).showPopup(0, R.string.agree_popup_body_cancel, null, null, true);


                } catch(Exception e) {
                }
            }
        });

        /* 전체동의를 할 경우 모든 약관 동의 설정 */
        termAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The select-all view's own selected state holds the toggle: the first tap
                    // checks every term and enables agree directly, and the next tap clears them
                    // all.
                    if (!view.isSelected()) {
                        for (int i = 0; i < termArgeeList.length; i++) {
                            termArgeeList[i].termArgee = true;
                        }
                        adapter.notifyDataSetChanged();
                        view.setSelected(true);
                        term_agree_btn.setEnabled(true);
                        termAllAgree.setSelected(true);
                    } else {
                        for (int i = 0; i < termArgeeList.length; i++) {
                            termArgeeList[i].termArgee = false;
                        }
                        adapter.notifyDataSetChanged();
                        view.setSelected(false);
                        termAllAgree.setSelected(false);
                        term_agree_btn.setEnabled(false);
                        Log.d("term", "selectallf " + view.isSelected());
                    }
                } catch(Exception e) {e.printStackTrace();
                    // Any exception in the toggle shows a fixed toast.
                    Toast.makeText(getActivity(), "fail access server", Toast.LENGTH_LONG).show();
                }
            }

        });

        /* 약관동의를 한경우 약관동의 설정 */
        term_agree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first unchecked required term and shows a toast; nothing is
                // requested in that case.
                if(termArgeeList != null) {
                    leaveTerm = false;
                    boolean allTermAgreed = true;
                    for (int i = 0; i < termArgeeList.length; i++) {
                        if (termArgeeList[i].mustItem && !termArgeeList[i].termArgee) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.terms_must_agree), Toast.LENGTH_LONG).show();
                            allTermAgreed = false;
                            return;
                        }
                    }
                    // Only the first tap while stopRequestAgree is clear starts the requests.
                    if (allTermAgreed && !stopRequestAgree) {
                        stopRequestAgree = true;
                        try {

                            // The stored member id and token are cleared first, so a failed token
                            // call leaves no old credentials behind.
                            PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(), "seq_member", "");
                            PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(), "token", "");

                            /* 토큰 api 호출 */
                            new requestToken(getActivity(), new requestToken.Callback() {
                                @Override
                                public void onSuccess(requestTokenResult result) throws JsonIOException {
                                    // The member id goes through the encoding setter, and the
                                    // token is stored unencoded with a "Bearer " prefix; if these
                                    // writes throw, the catch tries the same writes once more.
                                    try {
                                        PreferenceUtil.setStringSharedPreference(getActivity(), "seq_member", result.seqMember);
                                        PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(), "token", "Bearer " + result.access_token);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                        PreferenceUtil.setStringSharedPreference(getActivity(), "seq_member", result.seqMember);
                                        PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(), "token", "Bearer " + result.access_token);
                                    }

                                    requestTermAgreeAPI agree = new requestTermAgreeAPI();
                                    agree.ctn = PreferenceUtil.getStringSharedPreference(getActivity(), "CTN");
                                    // Sized from termlist while the loop runs to
                                    // adapter.getCount(); both are six because the adapter is
                                    // built from termlist.
                                    agree.termsList = new requestTermAgreeAPI.TermList[termlist.length];
                                    for(int i=0; i < adapter.getCount(); i++) {
                                        agree.termsList[i] = (new requestTermAgreeAPI()).new TermList();
                                        agree.termsList[i].termsid = termlist[i].termsid;
                                        // Each entry sends the term's requiredYn as agreementYn,
                                        // so with the fixed list every entry carries "Y".
                                        agree.termsList[i].agreementYn = termlist[i].requiredYn;
                                    }

                                    new requestTermAgree("/search/terms/agreement", getActivity(), agree, new requestTermAgree.Callback() {
                                        @Override
                                        public void onSuccess(requestTermDetailResult result) throws JsonIOException {
                                            // Only ERRCODE "0000" counts as success; any other
                                            // code takes the failure path with the server-error
                                            // popup.
                                            if(result.ERRCODE.equals("0000")) {
                                                PreferenceUtil.setStringSharedPreference(getActivity(), "Terms_status", "yes");
                                                runApplication();
                                            }else {
                                                // Failure path shared by every branch: suppress
                                                // onStop's report, block runApplication's
                                                // navigation, report false, then show a popup.
                                                dontCallAddressBook = true;
                                                leaveTerm = true;
                                                sendTermAgreeResultToOEM(false, false);
                                                ((MainActivity)getActivity()).showPopup(R.string.terms_server_error_title, R.string.terms_server_error_body, null, null, true);

                                            }
                                        }

                                        @Override
                                        public void onFail(String reason) {
                                            Log.d(TAG, "TERM AGREE onFail");
                                            dontCallAddressBook = true;
                                            leaveTerm = true;
                                            sendTermAgreeResultToOEM(false, false);
                                            // A reason of exactly "UnknownHostException" picks the
                                            // host-unknown message body; any other reason gets the
                                            // generic agree error.
                                            if(reason.equals("UnknownHostException")) {
                                                ((MainActivity)getActivity()).showPopup(R.string.terms_agree_error_title, R.string.terms_agree_hostunknown_body, null, null, true);

                                            }else {
                                                ((MainActivity)getActivity()).showPopup(R.string.terms_agree_error_title, R.string.terms_agree_error_body, null, null, true);

                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String reason) {
                                    // A token failure takes the same path, with token-specific
                                    // popup titles.
                                    Log.d(TAG, "TOKEN nFail");
                                    dontCallAddressBook = true;
                                    leaveTerm = true;
                                    sendTermAgreeResultToOEM(false, false);
                                    if(reason.equals("UnknownHostException")) {
                                        ((MainActivity)getActivity()).showPopup(R.string.terms_token_error_title, R.string.terms_agree_hostunknown_body, null, null, true);

                                    }else {
                                        ((MainActivity)getActivity()).showPopup(R.string.terms_token_error_title, R.string.terms_token_error_body, null, null, true);

                                    }
                                }
                            });
                        } catch(Exception e) {
                            // Covers exceptions thrown while the token request is being set up,
                            // not failures reported later through its callbacks.
                            e.printStackTrace();
                            dontCallAddressBook = true;
                            leaveTerm = true;
                            sendTermAgreeResultToOEM(false, false);
                            ((MainActivity)getActivity()).showPopup(R.string.terms_server_error_title, R.string.terms_server_error_body, null, null, true);

                        }
                    }
                }
            }
        });

        /*약관을 거절한 경우 를 위해 버튼 설정 */
        TextView term_disagree_btn = (TextView)v.findViewById(R.id.term_disagree_btn);
        // Turns the guidance setting off and reports false. Unlike the back button, it leaves
        // dontCallAddressBook unchanged, so if the screen is on, a later onStop can send another
        // false report.
        term_disagree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED"
                        , 0);

                sendTermAgreeResultToOEM(false, false);
                ((MainActivity)getActivity()).showPopup(0, R.string.agree_popup_body_cancel, null, null, false);

            }
        });

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return, so leaving the screen again counts as a refusal unless some
        // action sets them. The rows and the agree button are refreshed because the check states
        // may have changed meanwhile.
        currentAgreeStatus = false;
        dontCallAddressBook = false;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
            checkAgreeBtn();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // PowerManager tells whether the stop happened while the screen was on.
        PowerManager pm = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        // Allows agree to be pressed again after the fragment comes back.
        stopRequestAgree = false;
        // isInteractive exists from API 21; older releases use isScreenOn.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            screenOn = pm.isInteractive();
        } else {
            screenOn = pm.isScreenOn();
        }
        Log.d(TAG, "TermDialogFragment onStop"+screenOn);
        // A refusal is reported only when the screen is on, so switching the screen off is not a
        // refusal, and only when no action has already handled the result.
        if (screenOn && !currentAgreeStatus && !dontCallAddressBook) {
            sendTermAgreeResultToOEM(currentAgreeStatus, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void removeFragment() {
        // commit only schedules the removal; it runs later on the main thread.
        getActivity().getFragmentManager().beginTransaction().remove(TermDialogFragment.this).commit();
    }

    /* 약관 동의 완료 후 토큰 서비스 시작 및 다음 화면 진행 */
    private void runApplication() {
        // The registration service is started first; any exception is ignored and the finally
        // block goes on to navigation anyway.
        try {
            Intent tokenService = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(tokenService);
        } catch(Exception e) {
        } finally {
            permissionAgree = true;
            // A failure flagged in the agree flow skips everything below.
            if (!leaveTerm) {
                // permissionAgree was set just above, so only showWeb picks the branch.
                if (showWeb && permissionAgree) {
                    removeFragment();
                    dontCallAddressBook = true;
                    // Requires MainActivity's query list to have at least two entries. For "home"
                    // it checks permissions and then runs the version check and opens the web
                    // view, or shows the permission screen; for any other value it opens the web
                    // view directly.
                    if(((MainActivity) getActivity()).getQueryList().get(1).equals("home")) {
                        if(((MainActivity) getActivity()).checkPermissions()) {
                            ((MainActivity) getActivity()).checkAppVersion(0);
                            ((MainActivity) getActivity()).showWebView(((MainActivity) getActivity()).getQueryList());
                        }else {
                            ((MainActivity) getActivity()).showPermission();

                        }
                    }else {
                        ((MainActivity) getActivity()).showWebView(((MainActivity) getActivity()).getQueryList());
                    }

                } else {
                    // Non-web branch: mark the agreement and suppress onStop, since finishing the
                    // activity will stop this fragment.
                    currentAgreeStatus = true;
                    dontCallAddressBook = true;
                    boolean huhu = false;
                    for (int i = 0; i < termArgeeList.length; i++) {
                        if (termArgeeList[i].isRunHUHU && termArgeeList[i].termArgee) {
                            huhu = true;
                        }
                    }
                    // Both branches turn the guidance setting on, report true and finish the task.
                    // Only when guide_naver_see is not "true" does this branch also start
                    // HAService to show the guide right away.
                    if (!PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "guide_naver_see").equals("true")) {
                        Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED"
                                , 1);

                        sendTermAgreeResultToOEM(true, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().finishAndRemoveTask();
                        } else {

                            getActivity().finish();
                        }

                        // 처음 사용할 경우 가이던스 바로 나가게 함
                        Intent i = new Intent("com.fensatra.oemsearch.HAService");
                        i.setAction("com.fensatra.oemsearch.HA_SHOW_GUIDE");
                        i.setClass(getActivity(), HAService.class);
                        getActivity().startService(i);

                    } else {
                        Settings.Global.putInt(getActivity().getContentResolver(), "NUMBER_GUIDANCE_SERVICE_ENABLED"
                                , 1);
                        sendTermAgreeResultToOEM(true, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().finishAndRemoveTask();
                        } else {
                            getActivity().finish();
                        }

                    }
                }
            }
        }
    }

    /* 약관 목록 셋팅 */
    private void setTermList() {
        try {
            Log.d(TAG, "TermDialogFragment594");
            // Builds the fixed list: six terms, all required, with ids and order numbers 1 to 6.
            termlist = new TermList[6];
            for (int i = 0; i < termlist.length; i++) {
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

            // The adapter's list holds the same TermList objects as termlist, so both index the
            // same rows.
            ArrayList<TermList> listItems = new ArrayList<TermList>(Arrays.asList(termlist));

            // State is built only once per instance. With the fixed titles, no title contains
            // "차단", so isRunHUHU stays false everywhere; "만 14세 이상 서비스 사용 동의" has "14" at index 2,
            // so only the last row gets isFourteen.
            if (termArgeeList == null) {
                termArgeeList = new termAllAgree[listItems.size()];
                for (int i = 0; i < termArgeeList.length; i++) {
                    termArgeeList[i] = new termAllAgree();
                    termArgeeList[i].termArgee = false;
                    if (listItems.get(i).requiredYn.equals("Y")) {
                        termArgeeList[i].mustItem = true;
                    } else {
                        termArgeeList[i].mustItem = false;
                    }
                    if (listItems.get(i).termstitle.indexOf("차단") > 0) {
                        termArgeeList[i].isRunHUHU = true;
                    } else {
                        termArgeeList[i].isRunHUHU = false;
                    }

                    if (listItems.get(i).termstitle.indexOf("14") > 0) {
                        termArgeeList[i].isFourteen = true;
                    } else {
                        termArgeeList[i].isFourteen = false;
                    }
                }
            }
            Log.d(TAG, "TermDialogFragment 652");
            adapter = new TermListAdapter(getActivity(), listItems);
            termlistView.setAdapter(adapter);
            // Six terms is fewer than seven, so scrolling is always blocked for this list.
            if(termArgeeList.length < 7) {
                isBlockScroll = true;
            }
        } catch(Exception e) {
            e.printStackTrace();

        }

    }

    /* OEM으로 결과 전달 */
    private void sendTermAgreeResultToOEM(boolean result, boolean callAddressBook) {

        // Hands the result back as RESULT_OK with a boolean "status" extra.
        try {
            Log.d(TAG, "sendTermAgreeResultToOEM");
            Log.d(TAG, "setResult RESULT_OK");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("status", result);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        } catch(Exception e) {
            e.printStackTrace();

            // Fallback if setting the result throws: broadcasts the status instead.
            // FLAG_INCLUDE_STOPPED_PACKAGES also lets receivers in stopped apps receive it.
            Intent resultIntent = new Intent();
            resultIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            resultIntent.setAction("com.fensatra.oemsearch.HA_STATISTIC_CLIENT.RESULT");
            resultIntent.putExtra("status", result);
            getActivity().sendBroadcast(resultIntent);
        }
    }

    /* OEM으로부터 권한이 허용됨 */
    public void grantAgree() {
        permissionAgree = true;
        // Agreed: the stop that removing or finishing brings sends no refusal.
        dontCallAddressBook = true;
        // In web mode the fragment is removed and MainActivity's web view is shown. Otherwise true
        // is reported and the activity finishes; on API 21+ finishAndRemoveTask also removes the
        // task from recents.
        if(showWeb) {
            removeFragment();
            ((MainActivity) getActivity()).showWebView(((MainActivity) getActivity()).getQueryList());

        }else {
            sendTermAgreeResultToOEM(true, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().finishAndRemoveTask();
            } else {
                getActivity().finish();
            }
        }
    }

    /* 약관 동의 체크 */
    public void checkAgreeBtn() {
        // Two passes in one loop: allTermAgreed fails on any unchecked required term, and
        // allTermAgreedSuccess fails on any unchecked optional term. With the six required terms,
        // checking five leaves agree disabled, and checking all six enables agree and selects the
        // select-all controls.
        boolean allTermAgreed = true;
        boolean allTermAgreedSuccess = true;
        for (int i = 0; i < termArgeeList.length; i++) {
            if (termArgeeList[i].mustItem && !termArgeeList[i].termArgee) {
                allTermAgreed = false;
            }else if(!termArgeeList[i].mustItem && !termArgeeList[i].termArgee) {
                allTermAgreedSuccess = false;
            }
        }

        // Agree depends only on the required terms.
        if (allTermAgreed) {
            term_agree_btn.setEnabled(true);
        } else {
            term_agree_btn.setEnabled(false);
            selectAll.setSelected(false);
            termAll.setSelected(false);
        }

        // The select-all controls show selected only when every term, required or optional, is
        // checked.
        if(allTermAgreed &&  allTermAgreedSuccess) {
            selectAll.setSelected(true);
            termAll.setSelected(true);
        }else {
            selectAll.setSelected(false);
            termAll.setSelected(false);
        }
    }

    public void setCallAddressBook(Boolean set) {
        // Lets the host decide whether the next onStop may report a refusal; a null argument would
        // fail when it is unboxed.
        dontCallAddressBook = set;

    }

    public void setScroll(boolean value) {
        // Lets the host override the scroll block set by setTermList.
        isBlockScroll = value;
    }

    /* 후후 실행   */
    public void runHUHU() {
        Intent app = getActivity()
                .getPackageManager().getLaunchIntentForPackage("com.ktcs.whowho");

        if (app != null) {

            try {
                app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(app);

            } catch (ActivityNotFoundException e) {
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + "com.ktcs.whowho"));
                marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivity().startActivity(marketLaunch);
            }
        } else {
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + "com.ktcs.whowho"));
            marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(marketLaunch);
        }
    }
}
