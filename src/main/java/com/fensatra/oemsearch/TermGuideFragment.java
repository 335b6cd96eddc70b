/*
 * Shows a terms guide whose agree button picks the next step from the call_next argument that
 * newInstance stores in the fragment's arguments. With "none", the host activity gets RESULT_OK
 * with a true status extra and is closed. With "permission", this fragment is popped and
 * MainActivity shows its permission step. With "main", MainActivity's main screen is called. A
 * second view works as a toggle that saves its selected state as "true" or "false" under a shared
 * preference key, and onResume hides the navigation bar again each time the screen comes back.
 */
package com.fensatra.oemsearch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatra.oemsearch.util.PreferenceUtil;

public class TermGuideFragment extends Fragment {
    public static String TAG = "TermGuide";
    private boolean currentAgreeStatus;
    private boolean dontCallAddressBook;
    private String callNext;
    private LinearLayout naverViewGuide;
    public ImageView guideImage;
    private boolean screenOn;
    private boolean stopRequestAgree;
    /**
     * The value goes into the arguments bundle so it survives fragment recreation; it must not be
     * null, because the agree click calls equals on it.
     */
    public static TermGuideFragment newInstance(String callNext) {
        TermGuideFragment fragment = new TermGuideFragment();
        Bundle args = new Bundle();
        args.putString("call_next", callNext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.term_fragment_guide2, container, false);
        naverViewGuide = (LinearLayout) view.findViewById(R.id.guide_naver_see);
        guideImage = (ImageView) view.findViewById(R.id.term_guide_image);
        // callNext is set only here, so getCallNext returns null until the view has been created.
        callNext = getArguments().getString("call_next");
        currentAgreeStatus = false;
        dontCallAddressBook = false;
        try {
            TextView agreeBtn = (TextView) view.findViewById(R.id.term_agree_btn);
            agreeBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dontCallAddressBook = true;
                    // A value other than none, permission or main matches no branch, so the click
                    // then only sets dontCallAddressBook.
                    if (callNext.equals("none")) {
                        // The result is set before finishing so the calling activity receives it.
                        sendTermAgreeResultToOEM();
                        // finishAndRemoveTask exists from API 21 on; older releases fall back to
                        // plain finish.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().finishAndRemoveTask();
                        } else {
                            getActivity().finish();
                        }
                    } else if(callNext.equals("permission")){
                        // The back stack is popped first so this guide leaves before MainActivity
                        // shows the permission step; the cast assumes the host is MainActivity.
                        getActivity().getFragmentManager().popBackStack();
                        ((MainActivity)getActivity()).showPermission();
                    }else if(callNext.equals("main")){
                        ((MainActivity)getActivity()).callMain();
                    }

                }
            });

            naverViewGuide.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The view's selected state is the toggle: each click flips it and writes the
                    // matching string, so the stored value follows what is shown.
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(), "guide_naver_see", "true");
                    } else {
                        v.setSelected(false);
                        PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(), "guide_naver_see", "false");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "TermGuideFragment onResume");
        // Both flags are cleared on every resume, so a true set by the agree click or
        // setCallAddressBook lasts only until the next resume.
        currentAgreeStatus = false;
        dontCallAddressBook = false;
        View view = getActivity().getWindow().getDecorView();
        // In sticky immersive mode a swipe shows the bars for a moment and they hide again on
        // their own; setting the flags here applies them again after returning from other screens.
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The Boolean is auto-unboxed into the field, so passing null throws NullPointerException.
     */
    public void setCallAddressBook(Boolean set) {
        dontCallAddressBook = set;
    }

    public String getCallNext() {
        return callNext;
    }

    /**
     * Exceptions are printed and swallowed, so a failure here does not reach the click handler
     * that calls it.
     */
    private void sendTermAgreeResultToOEM() {
        try {
            Log.d(TAG, "SETRESULT true");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("status", true);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
