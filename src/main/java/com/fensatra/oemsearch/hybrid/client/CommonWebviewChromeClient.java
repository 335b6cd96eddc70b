/*
 * A WebChromeClient for the app's main WebView, which must belong to a MainActivity because its
 * context is cast to MainActivity. Page load progress shows or hides MainActivity's progress bar
 * and stops its network timeout. Pop-up windows are built as child WebViews added inside mWebView
 * and handed back through the WebView transport message. onCloseWindow removes and destroys them.
 * Geolocation is granted only to a fixed set of hosts, and most other callbacks just log and defer
 * to the base class.
 */
package com.fensatra.oemsearch.hybrid.client;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fensatra.oemsearch.MainActivity;
import com.fensatra.oemsearch.hybrid.bridge.WebviewBridge;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;

public class CommonWebviewChromeClient extends WebChromeClient {

	/**
	 * Cast to MainActivity in several methods; any other Context throws ClassCastException, which
	 * the NullPointerException catches do not handle.
	 */
	Context context;
	public WebView mWebView;

	/**
	 * Its onCreateWindow reports the request as handled but never fills or sends resultMsg, so no
	 * window is opened through it.
	 */
	public class popupWebviewChromeClient extends WebChromeClient
	{
		Context context;
		public WebView mWebView;
		public popupWebviewChromeClient(Context context, WebView view) {
			this.context = context;
			this.mWebView = view;
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			Logger.e("[popupWebviewChromeClient] onCreateWindow");
			Logger.i("- isDialog : "+isDialog+" view "+view.getUrl());
			Logger.i("- isUserGesture : "+isUserGesture);
            return true;
		}

	}


	public CommonWebviewChromeClient(Context context, WebView view) {
		this.context = context;
		this.mWebView = view;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		Logger.e("[CommonWebviewChromeClient] onProgressChanged");
		Logger.i("- newProgress : "+view.getProgress());
		try
		{

			// Completion is judged from view.getProgress(), not from the newProgress argument.
			if(view.getProgress() >= 100) { // 100 % 로딩이 완료되면 ProgressBar 를 사라지게 한다
				((MainActivity) context).hideProgressBarMain();
			}
			else
			{
				try
				{
					// The bar is shown only early in a load (1 to 29 percent) and only for URLs
					// without "poi". A null URL throws here and is caught by the inner catch.
					if(newProgress > 0 && newProgress < 30 && view.getUrl().indexOf("poi") == -1) {
						((MainActivity) context).showProgressBarMain();
					}
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
			}
			// Any progress of 20 percent or more stops the network timeout, which also cancels the
			// one started in onCreateWindow.
			if(newProgress >= 20) {
				((MainActivity) context).stopNetworkTimeout();
			}

		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		// The base class is notified even when one of the steps above threw.
		super.onProgressChanged(view, newProgress);

	}



	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		Logger.e("[CommonWebviewChromeClient] onShowCustomView");
		super.onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		Logger.e("[CommonWebviewChromeClient] onHideCustomView");
		super.onHideCustomView();
	}


	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		Logger.e("[CommonWebviewChromeClient] onCreateWindow");
		Logger.i("- isDialog : "+isDialog+" view "+view.getUrl());
		Logger.i("- isUserGesture : "+isUserGesture);

		final WebView newWebView =new WebView(view.getContext());
		LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		newWebView.setLayoutParams(wp);

		//새창용 webview setting
		WebSettings newWebSettings = newWebView.getSettings();
		newWebSettings.setJavaScriptEnabled(true); // <-- JAVASCRIPT ENABLE
		// Nested pop-ups are also supported; since the child's chrome client is built with the
		// parent mWebView, they are added to the same parent, not inside this pop-up.
		newWebSettings.setSupportMultipleWindows(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Logger.d(getClass().getSimpleName() + " Mixed contents never_allow");
			// Mixed content is blocked only on API 21 and above, where the setting exists.
			newWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		newWebView.setWebViewClient(new CommonWebviewClient(context, null, null));

		newWebView.setWebChromeClient(new CommonWebviewChromeClient(context,mWebView));
		// Both JavaScript interface names are bound to bridges tied to the parent mWebView, not to
		// the new pop-up view.
		newWebView.addJavascriptInterface(new WebviewBridge(context, mWebView, null), "HA_NativeIF");
		newWebView.addJavascriptInterface(new WebviewBridge(context, mWebView, null), "KtNumberService");

		//Android 4.0이상부터는 웹뷰의 글씨 크기가 시스템설정에 따라 설정되므로 100%로 설정하도록 함.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){ newWebView.getSettings().setTextZoom(100); }

		// Returning false lets every key event fall through to default handling.
		newWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;

			}

		});

        mWebView.setVisibility(View.VISIBLE );
		// The child view is attached before it is handed to the transport, so the page is loaded
		// into a view that is already on screen.
		mWebView.addView(newWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		WebView.WebViewTransport transport=(WebView.WebViewTransport)resultMsg.obj;
		transport.setWebView(newWebView);
		// Sending resultMsg is what delivers newWebView to the page that asked for a new window;
		// returning true without it opens nothing.
		resultMsg.sendToTarget();

		((MainActivity) context).startNetworkTimeout();

		return true;
	}



	@Override
	public void onCloseWindow(WebView window) {
		Logger.e("[CommonWebviewChromeClient] onCloseWindow");
		super.onCloseWindow(window);

		// Expects window to be a child view added by onCreateWindow; it is removed first and then
		// destroyed.
		mWebView.removeView(window);
		window.destroy();

	}

	@Override
	public void onRequestFocus(WebView view) {
		Logger.e("[CommonWebviewChromeClient] onRequestFocus");
		super.onRequestFocus(view);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		Logger.e("[CommonWebviewChromeClient] onGeolocationPermissionsShowPrompt");

		Logger.i("- origin : "+origin);
		// Only the app's own pages (its search pages and its API server) get the location.
		String host = Uri.parse(origin).getHost();
		// The allowed server host comes from the stored "serveraddress" value, so it follows
		// whatever address is saved there.
		String server = Uri.parse(PreferenceUtil.getStringNoEncodingSharedPreference(context, "serveraddress")).getHost();
		// A null host, such as from an origin that cannot be parsed, is denied. Passing false for
		// retain means the decision is not remembered, so each request is checked again.
		callback.invoke(origin, host != null && (host.equals(server) || host.equals("poi.contact.example") || host.equals("203.0.113.41")), false);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		Logger.e("[CommonWebviewChromeClient] onGeolocationPermissionsHidePrompt");
		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onPermissionRequest(PermissionRequest request) {
		Logger.e("[CommonWebviewChromeClient] onPermissionRequest");
		super.onPermissionRequest(request);
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		Logger.e("[CommonWebviewChromeClient] onPermissionRequestCanceled");
		super.onPermissionRequestCanceled(request);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Logger.e("[CommonWebviewChromeClient] onConsoleMessage");
		return super.onConsoleMessage(consoleMessage);
	}
}
