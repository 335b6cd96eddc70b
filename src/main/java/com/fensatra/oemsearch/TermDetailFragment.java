/*
 * Loads one term's full text from the server into a WebView, keyed by the term ID passed through
 * newInstance. On failure it pops itself off the back stack and asks the host activity to show an
 * error popup.
 */
package com.fensatra.oemsearch;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.gson.JsonIOException;
import com.fensatra.oemsearch.api.requestTermDetailResult;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewChromeClient;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewClient;
import com.fensatra.oemsearch.network.requestTermDetail;

public class TermDetailFragment extends Fragment {
    public static String TAG = "TermDatail";
    private WebView webView;
    private String termId;
    private CheckBox service_term;

    /**
     * The ID is placed in the fragment arguments, which the framework keeps when it recreates the
     * fragment, rather than in a field.
     */
    public static TermDetailFragment newInstance(String termId) {
        TermDetailFragment fragment = new TermDetailFragment();
        Bundle args = new Bundle();
        args.putString("termid", termId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_term_fragment,container,false);
        webView = (WebView)view.findViewById(R.id.term_detail_view);
        termId = getArguments().getString("termid");
        // Example: term ID "3" requests "/search/terms/3".
        new requestTermDetail("/search/terms/" + termId, getActivity(), new requestTermDetail.Callback() {
            @Override
            public void onSuccess(requestTermDetailResult result) throws JsonIOException {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Parsing with fromHtml and then calling toString keeps only the decoded text,
                    // so escaped markup such as "&lt;b&gt;A&lt;/b&gt;" becomes "<b>A</b>" and is
                    // then rendered as HTML.
                    webView.loadDataWithBaseURL(null, Html.fromHtml(result.RESULTDATA.termsContent, Html.FROM_HTML_MODE_LEGACY).toString(), "text/html", "UTF-8", null);
                } else{
                    webView.loadDataWithBaseURL(null, Html.fromHtml(result.RESULTDATA.termsContent).toString(), "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onFail(String errorstr) {
                // The callback may arrive after the fragment has detached, when there is no
                // activity to update.
                if (getActivity() == null) {
                    return;
                }
                getActivity().getFragmentManager().popBackStack();
                ((MainActivity) getActivity()).showPopup(R.string.terms_server_error_title, R.string.terms_server_error_body, null, null, true);
            }
        });
        webView.setWebViewClient(new CommonWebviewClient(getActivity(), null, null));
        webView.setWebChromeClient(new CommonWebviewChromeClient(getActivity(), null));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        return view;
    }

    public void removeFragment() {
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }
}
