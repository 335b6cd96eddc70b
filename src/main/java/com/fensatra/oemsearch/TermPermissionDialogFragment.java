/*
 * Shows an intro image for one second, then either moves on or reveals the terms and permission
 * buttons. The delayed task reads the tutorial_naver_see preference. When it is "true",
 * MainActivity starts home if permissions are granted and otherwise asks for them. For any other
 * value, the task writes "true", hides the image and shows both layouts. The permission button
 * makes the same grant-or-request choice. The lifecycle methods cancel and repost the one shared
 * runnable, so it only fires while the dialog is started.
 */
package com.fensatra.oemsearch;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatra.oemsearch.util.PreferenceUtil;

public class TermPermissionDialogFragment extends DialogFragment {
    LinearLayout mBottomLayout;
    LinearLayout mTermLayout;
    ImageView mIntroImage;
    private TextView term_disagree_btn;
    private TextView term_permission_btn;
    private Handler mHandler;
    private Runnable mRunnable;
    public static final String TAG = "TermPermission";
    public static TermPermissionDialogFragment newInstance() {
        return new TermPermissionDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.term_permission_fragment2, container, false);
        term_disagree_btn = (TextView) view.findViewById(R.id.term_disagree_btn);
        term_permission_btn = (TextView) view.findViewById(R.id.term_permission_ok_btn);
        mTermLayout = view.findViewById(R.id.term_layout_top);
        mBottomLayout = view.findViewById(R.id.bottom_btn_layout);
        mIntroImage = view.findViewById(R.id.intro_image);
        // Both layouts start hidden, so only the intro image shows until the delayed task decides
        // what to display.
        mTermLayout.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if(checkShowTutorial()) {
                        // The casts assume the host is MainActivity; any exception, including one
                        // from a detached fragment with no activity, is printed and ignored.
                        if (((MainActivity) getActivity()).checkPermissions()) {
                            ((MainActivity) getActivity()).startHome();
                        } else {
                            ((MainActivity) getActivity()).requestPermission();
                        }
                    }else {
                        // The flag is written before the layouts are shown, so the terms appear
                        // only the first time; later runs take the branch above.
                        PreferenceUtil.setStringNoEncodingSharedPreference(getActivity(), "tutorial_naver_see", "true");
                        mIntroImage.setVisibility(View.GONE);
                        mTermLayout.setVisibility(View.VISIBLE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // new Handler() binds to the looper of the thread creating the view, the main thread, so
        // the runnable may change views.
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1000);
        Log.d(TAG, "TermPermissionDialog116");

        // Exceptions here are swallowed without logging, so a failed cast or a missing activity
        // makes the click do nothing.
        term_permission_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    if (((MainActivity) getActivity()).checkPermissions()) {
                        ((MainActivity) getActivity()).startHome();
                    } else {
                        ((MainActivity) getActivity()).requestPermission();
                    }
                } catch (Exception e) {
                }

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Left within the first second: the intro is still up, so its task is posted again.
        if (mIntroImage.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callback keeps the task from running while the dialog is stopped.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Returns true only for the exact string "true"; null, any other value, or a
     * NullPointerException during the read all give false.
     */
    private boolean checkShowTutorial(){
        try {
            String value = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "tutorial_naver_see");
            Log.d(TAG, "SHOW TUTORIAL " + value);
            if (value != null) {
                if (value.equals("true")) {
                    return true;
                } else {
                    return false;
                }
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return false;
    }
}
