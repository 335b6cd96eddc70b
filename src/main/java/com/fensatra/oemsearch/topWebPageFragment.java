/*
 * Hosts one JavaScript-enabled WebView page in a Fragment, built from a URL and a first-run string
 * passed as arguments by newInstance. onCreateView configures the WebView, attaches the shared web
 * and chrome clients and two bridge objects, then loads the URL. The fragment is the
 * OnBridgeListener for those objects, so their callbacks come back here to toggle the spinner,
 * read the stored hash, fetch location from MainActivity or flag that loading finished. Back
 * handling in canGo and goBack treats any URL containing CategorySetup specially and asks for
 * confirmation before leaving it.
 */
package com.fensatra.oemsearch;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensatra.oemsearch.hybrid.bridge.WebviewBridge;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewChromeClient;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewClient;
import com.fensatra.oemsearch.hybrid.listener.OnBridgeListener;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.ProxySettings;

public class topWebPageFragment extends Fragment implements OnBridgeListener {
	
    /**
     * Read from shared preferences under CTN_IMSI_HASH in onCreateView and handed to the bridge
     * through getHASH.
     */
    public String hash;

    public WebView mWebView;
	/**
	 * Reset to false in onCreateView after the load starts; notifyLoadingFinish sets it to true.
	 */
	private boolean loadingFinish;
	private ProgressBar spinner;

	/**
	 * The two bundle keys written here must match the ones onCreateView reads back.
	 */
	public static topWebPageFragment newInstance(String url, String firstRun) {
		topWebPageFragment fragment = new topWebPageFragment();
        Bundle args = new Bundle();
        args.putString("update_webpage", url);
        args.putString("call_update_webpage_method", firstRun);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d("topWebPageFragment");
		View view = inflater.inflate(R.layout.new_webpage_activity, container, false);
		spinner = (ProgressBar)view.findViewById(R.id.progressBar);
		
		// getArguments is null unless the fragment was built through newInstance, so this line
		// requires that path.
		String url = getArguments().getString("update_webpage");
		final String firstRun = getArguments().getString("call_update_webpage_method");
		
		hash = PreferenceUtil
				.getStringNoEncodingSharedPreference(getActivity(),"CTN_IMSI_HASH");
		
		mWebView = (WebView) view.findViewById(R.id.new_webview_view);

		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportMultipleWindows(true);
		
		mWebView.setWebViewClient(new CommonWebviewClient(getActivity(), firstRun, this));
		mWebView.setWebChromeClient(new CommonWebviewChromeClient(getActivity(), mWebView));

		mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired and goes to the
        // network only when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 캐시
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Pinning text zoom at 100 stops the system font-size setting from rescaling the page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	mWebView.getSettings().setTextZoom(100);
        }
        // Two separate bridge instances are registered under two names, so page scripts can call
        // either one, and both report back to this fragment.
        mWebView.addJavascriptInterface(
        		new WebviewBridge(getActivity(), mWebView, this),
        "HA_NativeIF");
        mWebView.addJavascriptInterface(
        		new WebviewBridge(getActivity(), mWebView, this),
        "KtNumberService");

        // Mixed contents compatibility_mode for SDK 21 and above
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //SDK 21
			Logger.d(this.getClass().getSimpleName() + " Mixed contents compatibility_mode");
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //MIXED_CONTENT_COMPATIBILITY_MODE = 2
		}
		
		
        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
		
        // On press or release the view takes focus again if it lost it, so fields in the page can
        // keep the keyboard; returning false lets the WebView still handle the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					v.setFocusable(true);
					if (!v.hasFocus()) {
						v.requestFocus(View.FOCUS_UP | View.FOCUS_DOWN);
						v.setFocusableInTouchMode(true);
					}
					
					break;
				}
				return false;
			}
		});
        
        mWebView.setLongClickable(true);
        // Returning false leaves the WebView's default long-press handling in place.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
        
        mWebView.loadUrl(url);
	
        
        loadingFinish = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Destroying the WebView releases its resources; any exception is only logged.
		super.onDestroy();
		try {
			if(mWebView != null)
				mWebView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String[] getCurrentLocation() {
		// The cast assumes the host activity is MainActivity; another host would throw
		// ClassCastException.
		return ((MainActivity)getActivity()).getCurrentLocation();
	}

	@Override
	public void notifyLoadingFinish() {
		loadingFinish = true;
	}
	
	/**
	 * The check is posted to the UI thread and the method returns true at once, before the check
	 * runs. With no history on a CategorySetup page it asks the page's sendBackKeyEvent; without
	 * history elsewhere it closes through MainActivity; with history it calls goBack.
	 */
	public boolean canGo(){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!mWebView.canGoBack()){
	   				if(mWebView.getUrl().indexOf("CategorySetup")!=-1){
	   					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	       					mWebView.evaluateJavascript(
	       							"sendBackKeyEvent();", 
	       							new ValueCallback<String>(){
	       								@Override
	       								public void onReceiveValue(String val) {
	       									// evaluateJavascript delivers the result JSON-encoded,
	       									// so a script returning boolean true arrives as the
	       									// string "true".
	       									if(val.equals("true")){
	       										categorySetBackPopup();
	       									}
	       								}
	       							});
	       				} else {
	       					// Before KitKat a javascript: URL runs the function but gives no
	       					// result, so the popup is not shown from this path.
	       					mWebView.loadUrl("javascript:sendBackKeyEvent();");
	       				}
	       			}else{
	       				((MainActivity)getActivity()).closeNewWebView(null);
	       			}
					return ;
				}
				goBack();
				return ;
			}
		});
   		return true;
	}
	
	public void goBack(){
		// On a CategorySetup page back shows the confirmation dialog instead of navigating through
		// history.
		if(mWebView.getUrl().indexOf("CategorySetup")!=-1){
			categorySetBackPopup();
		}else{
			mWebView.goBack();
		}
	}
	public void closeAndRun(final String firstRun) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Posted to the UI thread because WebView methods must run on the thread that
				// created the view.
				mWebView.loadUrl(firstRun);
			}
		});
		
	}
	public void reloadWeb(String url){
		// Unlike closeAndRun this is not posted, so the caller must already be on the UI thread.
		mWebView.loadUrl(url);
	}
	public void checkBackandfinish(){
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Child views inside the WebView are removed first; only when none remain does
				// back pop the fragment.
				if (mWebView.getChildCount() > 0) {
					mWebView.removeAllViews();
				} else {
					getActivity().getFragmentManager().popBackStack();
				}
			}
		});
	}
	
		/**
		 * Two-button confirmation: the move button pops this fragment off the back stack and
		 * closes the dialog, while cancel only closes it.
		 */
		public void categorySetBackPopup(){
			final AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View body = inflater.inflate(R.layout.custom_dialog_body_two_btn, null);
			((TextView)body.findViewById(R.id.agree_cancel_body_text)).setText(R.string.category_set_back_popup);
			alertBuild.setView(body);
			
			final AlertDialog alert = alertBuild.create();
			
			((TextView) body.findViewById(R.id.move_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().getFragmentManager().popBackStack();
					alert.dismiss();
					
				}
			});
			((TextView) body.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					
				}
			});
			
			alert.show();
		
	}

		public void showProgressBar(){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// An exception here, for example before onCreateView has set the spinner, is
					// only logged.
					try {
						spinner.setVisibility(View.VISIBLE);				
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			
		}
		
		public void hideProgressBar(){
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						spinner.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		}

		@Override
		public void afterFinish() {
			
		}

		@Override
		public String getHASH() {
			return hash;
		}

		@Override
		public String getQuery() {
			// This page carries no search query, so the bridge receives null.
			return null;
		}

		@Override
		public void closeProgressBar() {
			hideProgressBar();
		}

		@Override
		public void showProgressBarKT() {
			showProgressBar();
		}

		public void proxySet(ProxySettings mProxySettings) {
			// Routes the WebView through a fixed proxy host and port; proxyRelease clears the same
			// setting.
			ProxySettings.setProxy(mWebView, "203.0.113.40", 11080, "android.app.Application");
		}

		public void proxyRelease(ProxySettings proxySettings) {
			try {
				ProxySettings.clearProxyKKPlus(mWebView, "203.0.113.40", 11080, "android.app.Application");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
