package com.fensatra.oemsearch.hybrid.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensatra.oemsearch.MainActivity;
import com.fensatra.oemsearch.R;
import com.fensatra.oemsearch.hybrid.listener.OnBridgeListener;
import com.fensatra.oemsearch.util.Logger;

/**
 * Shared client. It tells the listener when a page starts and finishes, and runs firstRun once
 * after a load finishes.
 */
public class CommonWebviewClient extends WebViewClient {

	Context context;
	String firstRun;
	OnBridgeListener mListener;

	/**
	 * @param context
	 * @param firstRun 첫 페이지 로딩 완료 후 실행할 Javascript (initFunction), 없으면 null
	 * @param listener 페이지 로딩 상태를 전달받을 화면, 없으면 null
	 */
	public CommonWebviewClient(Context context, String firstRun, OnBridgeListener listener) {
		this.context = context;
		this.firstRun = firstRun;
		this.mListener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.e("[CommonWebviewClient] onPageStarted");
		Logger.i("- url : " + url);
		super.onPageStarted(view, url, favicon);

		if (mListener != null) {
			mListener.showProgressBarKT();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.e("[CommonWebviewClient] onPageFinished");
		Logger.i("- url : " + url);
		super.onPageFinished(view, url);

		if (mListener != null) {
			mListener.closeProgressBar();
			mListener.notifyLoadingFinish();
			mListener.afterFinish();
		}

		// 페이지 로딩 완료 후 전달받은 initFunction 을 한 번 실행한다
		if (firstRun != null && !firstRun.equals("undefined")) {
			// The literal "undefined" counts the same as null: nothing is run.
			String run = firstRun;
			// Cleared before loading, so the finish of the script load and of any later page
			// cannot run it a second time.
			firstRun = null;
			view.loadUrl(run);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// 메인 프레임 로딩 실패 시에만 호출된다
		Logger.e("[CommonWebviewClient] onReceivedError");
		Logger.i("- errorCode : " + errorCode + " " + description + " url : " + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);

		// The error popup appears only when the host is MainActivity. With any other context the
		// error is only logged.
		if (context instanceof MainActivity) {
			((MainActivity) context).showNetworkErrorPopup(R.string.terms_server_error_title,
					R.string.terms_server_error_body, null);
		}
	}
}
