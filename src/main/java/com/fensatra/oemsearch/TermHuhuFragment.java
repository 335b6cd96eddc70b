package com.fensatra.oemsearch;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

public class TermHuhuFragment extends Fragment {
    public static String TAG = "TermHuhu";
    private WebView webView;
    private CheckBox service_term;
    private String TermHtml;

    /**
     * The bundle is empty; setting it anyway means getArguments returns a bundle rather than null.
     */
    public static TermHuhuFragment newInstance() {
        TermHuhuFragment fragment = new TermHuhuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.term_fragment_huhu, container, false);
        try {
            TextView tmap_disagree_btn = (TextView) view.findViewById(R.id.term_disagree_btn);
            tmap_disagree_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status is true even on this disagree path, so HAService gets the same extra
                    // from every control here.
                    sendTermAgreeResultToOEM(true);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAndRemoveTask();
                    } else {
                        getActivity().finish();
                    }

                }
            });

            TextView term_agreecancel_btn = (TextView) view.findViewById(R.id.term_agreecancel_btn);
            term_agreecancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and that null selects the store branch below.
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.ktcs.whowho");
                    Log.d(TAG, "start whowho app");
                    // 해당 앱이 설치되어 있는 사용자의 경우
                    if (launchIntent != null) {
                        try {
                            Log.d(TAG, "start whowho app");
                            // NEW_TASK starts the other app in its own task, so it stays up when
                            // this task is finished and removed just below.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.d(TAG, "go whowho market");
                            // This runs only when a launch intent was found but could not be
                            // started, so the store page is tried instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ktcs.whowho"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        // 플레이 스토어로 이동시키는 로직
                        Log.d(TAG, "go whowho market");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ktcs.whowho"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // This runs after either branch, so the screen closes whether or not the other
                    // app or the store opened.
                    sendTermAgreeResultToOEM(true);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAndRemoveTask();
                    } else {
                        getActivity().finish();
                    }
                }
            });

            View go_back_btn = view.findViewById(R.id.back_term);
            go_back_btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The back control acts like disagree: it reports true and closes.
                    sendTermAgreeResultToOEM(true);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAndRemoveTask();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * The action set next replaces the one passed to the constructor, and setClass makes the
     * intent explicit for HAService.
     */
    private void sendTermAgreeResultToOEM(boolean status) {
        Intent i = new Intent("com.fensatra.oemsearch.HAService");
        i.setAction("com.fensatra.oemsearch.HA_STATISTIC_EVENT_SEND");
        i.putExtra("status",status);
        i.setClass(getActivity(), HAService.class);
        getActivity().startService(i);
    }
}
