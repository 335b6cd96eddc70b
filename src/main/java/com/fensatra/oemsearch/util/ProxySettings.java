/*
 * Points the app's Java networking and its WebViews at a proxy by setting the http and https proxy
 * system properties. It then hands a proxy-change intent directly to the WebView's registered
 * receiver. Clearing removes the properties and sends the intent without proxy details.
 */
package com.fensatra.oemsearch.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 앱(HttpURLConnection 및 WebView)의 HTTP / HTTPS 프록시 설정 및 해제
 */
public class ProxySettings {

	/**
	 * Extra key for the ProxyInfo, added only on Lollipop and later.
	 */
	private static final String EXTRA_PROXY_INFO = "android.intent.extra.PROXY_INFO";

	/**
	 * WebView 를 포함한 앱의 프록시 설정
	 * */
	public static void setProxy(WebView webview, String host, int port, String applicationClassName) {
		// The WebView is used only to obtain a Context.
		setProxyKKPlus2(webview.getContext(), host, port, applicationClassName);
	}

	/**
	 * 앱의 프록시 설정 (KitKat 이상)
	 * */
	public static void setProxyKKPlus2(Context context, String host, int port, String applicationClassName) {
		Logger.d("setProxy " + host + ":" + port);
		// These properties affect connections opened after the change.
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", String.valueOf(port));

		Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// ProxyInfo exists only from Lollipop on. Older versions get the intent with no proxy
			// extra.
			intent.putExtra(EXTRA_PROXY_INFO, ProxyInfo.buildDirectProxy(host, port));
		}
		notifyProxyChange(context, intent, applicationClassName);
	}

	/**
	 * 앱의 프록시 해제 (KitKat 이상)
	 * */
	public static void clearProxyKKPlus(WebView webview, String host, int port, String applicationClassName) {
		Logger.d("clearProxy " + host + ":" + port);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");

		// Clearing sends the same action without the extra. host and port are only logged.
		notifyProxyChange(webview.getContext(), new Intent(Proxy.PROXY_CHANGE_ACTION), applicationClassName);
	}

	/**
	 * PROXY_CHANGE 는 시스템만 보낼 수 있으므로, 앱에 등록된 WebView 의 프록시 리시버(ProxyChangeListener)에
	 * 직접 전달한다.
	 * */
	private static void notifyProxyChange(Context context, Intent intent, String applicationClassName) {
		try {
			Context app = context.getApplicationContext();
			// applicationClassName must name the class that declares mLoadedApk, because
			// getDeclaredField does not search superclasses.
			Field loadedApkField = Class.forName(applicationClassName).getDeclaredField("mLoadedApk");
			loadedApkField.setAccessible(true);
			Object loadedApk = loadedApkField.get(app);
			Field receiversField = loadedApk.getClass().getDeclaredField("mReceivers");
			receiversField.setAccessible(true);
			// Each value is a map whose keys are BroadcastReceiver instances registered by one
			// Context.
			Map<?, ?> receivers = (Map<?, ?>) receiversField.get(loadedApk);

			for (Object contextReceivers : receivers.values()) {
				for (Object receiver : ((Map<?, ?>) contextReceivers).keySet()) {
					// Every receiver whose class name contains ProxyChangeListener gets onReceive
					// called directly on the current thread.
					if (receiver.getClass().getName().contains("ProxyChangeListener")) {
						((BroadcastReceiver) receiver).onReceive(app, intent);
					}
				}
			}
		} catch (Exception e) {
			// On any reflection failure the change is only logged, and the system properties stay
			// as already set.
			Logger.exception(e);
		}
	}
}
