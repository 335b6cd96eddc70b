/*
 * Shows search results in a WebView inside a Fragment. The parameter array from newInstance is
 * spread into an 18-slot positional list. That list goes out through requestSearchTOP or
 * requestSearchPOI, depending on the path. The returned HTML is loaded into the main WebView with
 * a base URL chosen by Defines.Commercial. A second WebView, mWebView2, is given to the chrome
 * client, and checkBackandfinish unwinds its child views before the main page's history. The
 * fragment is the listener for both JavaScript bridges, supplying the hash, the query in slot 7,
 * location from MainActivity and spinner control. reloadWeb repeats the request with new
 * parameters.
 */
package com.fensatra.oemsearch;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.JsonIOException;
import com.fensatra.oemsearch.defines.Defines;
import com.fensatra.oemsearch.hybrid.bridge.WebviewBridge;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewChromeClient;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewClient;
import com.fensatra.oemsearch.hybrid.listener.OnBridgeListener;
import com.fensatra.oemsearch.network.requestSearchPOI;
import com.fensatra.oemsearch.network.requestSearchTOP;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.ProxySettings;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class twoLevelWebPageFragment extends Fragment implements OnBridgeListener {
	
    /**
     * Loaded from shared preferences under CTN_IMSI_HASH and returned to the bridge by getHASH.
     */
    public String hash;
	public WebView mWebView;
	/**
	 * Given to the chrome client; checkBackandfinish treats its child views as a stack to remove
	 * one by one.
	 */
	public WebView mWebView2;
	private boolean loadingFinish;
	private ProgressBar spinner;
	/**
	 * Positional query list sent with every request in onCreateView; getQuery reads slot 7 from
	 * it.
	 */
	private ArrayList<String> queryList;

	/**
	 * onCreateView reads entries 0 to 5, so the array needs at least six entries, and any array
	 * longer than six must hold at least fifteen.
	 */
	public static twoLevelWebPageFragment newInstance(String url, String[] paramter) {
		twoLevelWebPageFragment fragment = new twoLevelWebPageFragment();
        Bundle args = new Bundle();
        args.putString("update_webpage", url);
        Logger.d("twoLevelWebPageFragment newInstance url= "+url);
        for(int i=0; i< paramter.length; i++)
    	{
    		Logger.d("paramter" +i+ " "+paramter[i]);
    	}
       args.putStringArray("Query", paramter);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("two","twoWebPageFragment");
		View view = inflater.inflate(R.layout.new_webpage_activity, container, false);
		spinner = (ProgressBar)view.findViewById(R.id.progressBar);
		
		final String url = getArguments().getString("update_webpage");
		String[] paramter = getArguments().getStringArray("Query");
		// The capacity alone creates no slots, so the loop fills 18 nulls to let set() address
		// indices 0 to 17.
		queryList = new ArrayList<String>(18);		

    	for (int i=0; i < 18; i++) {
    		queryList.add(i, null);
    	}
    	// Mapping: entries 0, 1, 2 and 3 go to slots 0, 2, 3 and 4, entry 5 goes to slot 6 and
    	// entry 4 goes to slot 16; slots 1, 5 and 15 stay null. For example, six parameters a to f
    	// give slot 6 = f and slot 16 = e.
    	queryList.set(0, paramter[0]);
    	queryList.set(1, null);
    	queryList.set(2, paramter[1]);
    	queryList.set(3, paramter[2]);
    	queryList.set(4, paramter[3]);
    	queryList.set(6, paramter[5]);
    	queryList.set(16, paramter[4]);
    	
    	if(paramter.length >6)
    	{
        	// With more than six parameters, entries 6 to 13 fill slots 7 to 14 and entry 14 fills
        	// slot 17.
        	queryList.set(7, paramter[6]);
        	queryList.set(8, paramter[7]);
        	queryList.set(9, paramter[8]);
        	queryList.set(10, paramter[9]);
        	queryList.set(11, paramter[10]);
        	queryList.set(12, paramter[11]);
        	queryList.set(13, paramter[12]);
        	queryList.set(14, paramter[13]);
        	queryList.set(17, paramter[14]);  	
    	}
		
		hash = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(),"CTN_IMSI_HASH");
		
		mWebView = (WebView) view.findViewById(R.id.new_webview_view);
		mWebView2 = (WebView) view.findViewById(R.id.webview_view2);
		
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportMultipleWindows(true);
		
		// Mixed contents compatibility_mode for SDK 21 and above
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //SDK 21
			Logger.d(this.getClass().getSimpleName() + "  Mixed contents compatibility_mode");
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //MIXED_CONTENT_COMPATIBILITY_MODE = 2
		}
		
		// No first-run value is passed to the client for this page.
		mWebView.setWebViewClient(new CommonWebviewClient(getActivity(), null, this));
		mWebView.setWebChromeClient(new CommonWebviewChromeClient(getActivity(),mWebView2));
		mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	mWebView.getSettings().setTextZoom(100);
		}
        mWebView.addJavascriptInterface(
        		new WebviewBridge(getActivity(), mWebView, this),
        "HA_NativeIF");
        mWebView.addJavascriptInterface(
        		new WebviewBridge(getActivity(), mWebView, this),
        "KtNumberService");

        
        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
		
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
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long click, so the WebView's default long-press
				// action does not run.
				return true;
			}
		});
        
        mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				Log.d("two","keyCode "+keyCode+" keyEvent "+keyEvent);
			              
				// Keys are only logged; returning false lets the WebView handle them.
				return false;
			}
		});
        
        // The path picks the request. /search/top and /search/theme go through requestSearchTOP
        // and both load under the same search/top base. Any other path uses requestSearchPOI with
        // /poi plus the path as base, so /search/x loads under /poi/search/x.
        if(url.equals("/search/top")){
        	new requestSearchTOP("/search/top", getActivity(), queryList,false, new requestSearchTOP.Callback(){
		      
		      /*onSuccess()
		      *it shows data
		      */
		      @Override
		      public void onSuccess(String result) throws JsonIOException {
		    	  if(Defines.Commercial)
	      			{
		    		  // The base URL lets relative links and scripts in the returned HTML resolve
		    		  // against the server; the history URL is left null.
		    		  mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi/search/top", result, "text/html", "charset=utf-8", null);
	      			}
	      			else
	      			{
	      			  mWebView.loadDataWithBaseURL("http://203.0.113.41/poi/search/top", result, "text/html", "charset=utf-8", null);
	      			}
		        
		    	  
		      }
        	});
        }
        else if(url.equals("/search/theme")){
        	new requestSearchTOP("/search/theme", getActivity(), queryList,false, new requestSearchTOP.Callback(){
        		      
		      /*onSuccess()
		      *it shows data
		      */
		      @Override
		      public void onSuccess(String result) throws JsonIOException {
		    	  if(Defines.Commercial)
	      			{
		    		  mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi/search/top", result, "text/html", "charset=utf-8", null);
	      			}
	      			else
	      			{
	      			  mWebView.loadDataWithBaseURL("http://203.0.113.41/poi/search/top", result, "text/html", "charset=utf-8", null);
	      			}
		        
		    	  
		      }
        	});
        }
        else{
        	new requestSearchPOI(url, getActivity(), queryList,false, new requestSearchPOI.Callback(){
        		      
        		      /*onSuccess()
        		      *it shows data
        		      */
        		      @Override
        		      public void onSuccess(String result) throws JsonIOException {
        		    	  if(Defines.Commercial)
        	      			{
        		    		  mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi"+url, result, "text/html", "charset=utf-8", null);
        	      			}
        	      			else
        	      			{
        	      			  mWebView.loadDataWithBaseURL("http://203.0.113.41/poi"+url, result, "text/html", "charset=utf-8", null);
        	      			}
        		        
        		    	  
        		      }
        	 	});
        }
        
        // Set false after the request is started; notifyLoadingFinish sets it true.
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
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
	
	@Override
	public String[] getCurrentLocation() {
		
		// The cast requires the host activity to be MainActivity.
		return ((MainActivity)getActivity()).getCurrentLocation();
		
	}

	@Override
	public void notifyLoadingFinish() {
		loadingFinish = true;
	}
	
	public boolean canGo(){
		// Unlike the top-level page this answers synchronously, true only when the main WebView
		// has history.
		return mWebView.canGoBack();
	}
	
	public void goBack(){
			Log.d("twoLevelWebPageFragment", "goBack()");
			// Without history this does nothing.
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}
	}
	
	public void checkBackandfinish(){
		Log.d("twoLevelWebPageFragment", "checkBackandfinish()");
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Order: children of a visible mWebView2 first, then the main history, and only
				// then pop this fragment. With three children, presses remove the child at index
				// 2, then the one at index 1, then the last press clears and hides mWebView2.
				if(mWebView2.getVisibility()==View.VISIBLE){
					int count =mWebView2.getChildCount();
					if(count>1){
						if(count>=2){
							mWebView2.removeViewAt(count-1);
						}else{
							mWebView2.removeViewAt(0);
						}
					}else{
						mWebView2.removeAllViews();
						mWebView2.setVisibility(View.GONE);
					}
				}else{
					if(mWebView.canGoBack()){
						mWebView.goBack();
					}else{
						getActivity().getFragmentManager().popBackStack();
					}
				}
			}
		});
	
	
	}
	/**
	 * Builds its own local list, so the field queryList, and therefore getQuery, still reflect
	 * onCreateView. Only entries 0 to 4 are used. Any exception, including a too-short array, is
	 * caught and logged.
	 */
	public void reloadWeb(String[] paramter, final String url){
		
		try {
			    
			    ArrayList<String> queryList;
		    	queryList = new ArrayList<String>(14);
		    	for (int i=0; i < 14; i++) {
		    		queryList.add(i, null);
		    	}

		    	// add() inserts and shifts rather than replacing. After the 14 nulls these six
		    	// calls leave entries 0, 1, 2 and 3 at slots 0, 2, 3 and 4, entry 4 at slot 16,
		    	// and a list size of 20.
		    	queryList.add(0, paramter[0]);
		    	queryList.add(1, null);
		    	queryList.add(2, paramter[1]);
		    	queryList.add(3, paramter[2]);
		    	queryList.add(4, paramter[3]);
		    	queryList.add(16, paramter[4]);
	    	
		    	if(url.equals("/search/top")){
		        	new requestSearchTOP("/search/top", getActivity(), queryList,false, new requestSearchTOP.Callback(){
				      
				      /*onSuccess()
				      *it shows data
				      */
				      @Override
				      public void onSuccess(String result) throws JsonIOException {
				    	  if(Defines.Commercial)
		      			{
				    		  mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi/search/top", result, "text/html", "charset=utf-8", null);
		      			}
		      			else
		      			{
		      			  mWebView.loadDataWithBaseURL("http://203.0.113.41/poi/search/top", result, "text/html", "charset=utf-8", null);
		      			}
				        
				    	  
				      }
		        	});
		        }
		        else if(url.equals("/search/theme")){
		        	new requestSearchTOP("/search/theme", getActivity(), queryList,false, new requestSearchTOP.Callback(){
		        		      
				      /*onSuccess()
				      *it shows data
				      */
				      @Override
				      public void onSuccess(String result) throws JsonIOException {
				    	  if(Defines.Commercial)
			      			{
				    		  mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi/search/top", result, "text/html", "charset=utf-8", null);
			      			}
			      			else
			      			{
			      			  mWebView.loadDataWithBaseURL("http://203.0.113.41/poi/search/top", result, "text/html", "charset=utf-8", null);
			      			}
				        
				    	  
				      }
		        	});
		        }
		        else{
		        	new requestSearchPOI(url, getActivity(), queryList,false, new requestSearchPOI.Callback(){
		        		      
		        		      /*onSuccess()
		        		      *it shows data
		        		      */
		        		      @Override
		        		      public void onSuccess(String result) throws JsonIOException {
		        		    	  if(Defines.Commercial)
		        	      			{
		        		    		  mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi"+url, result, "text/html", "charset=utf-8", null);
		        	      			}
		        	      			else
		        	      			{
		        	      			  mWebView.loadDataWithBaseURL("http://203.0.113.41/poi"+url, result, "text/html", "charset=utf-8", null);
		        	      			}
		        		        
		        		    	  
		        		      }
		        	 	});
		        }
		        
		    
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
		public void showProgressBar(){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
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
		
		/**
		 * Draws the main WebView into its drawing cache and writes it as a full-quality JPEG named
		 * capture.jpeg at the external storage root, replacing any earlier file. File errors are
		 * only logged, and the cache is released whenever the WebView exists.
		 */
		public void saveCapture(){
			if(mWebView!=null){
				mWebView.buildDrawingCache();
				Bitmap captureView = mWebView.getDrawingCache();
				if(captureView!=null) {
					try {
						FileOutputStream fos = new FileOutputStream( Environment.getExternalStorageDirectory().toString() + "/capture.jpeg" );
						captureView.compress( Bitmap.CompressFormat.JPEG, 100, fos );
						fos.close();
					}catch(FileNotFoundException e) {
						e.printStackTrace();
					}catch(IOException e) {
						e.printStackTrace();
					}
				}
				mWebView.destroyDrawingCache();
			}
		}

		@Override
		public String getHASH() {

			return hash;
		}

		@Override
		public String getQuery() {
			// Slot 7 holds parameter entry 6 only when more than six parameters were given;
			// otherwise it is null.
			return queryList.get(7);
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
			// Routes the main WebView through a fixed proxy host and port; proxyRelease clears the
			// same setting.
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
