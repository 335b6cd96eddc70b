package com.fensatra.oemsearch.hybrid.listener;

/**
 * 웹 화면(Fragment)과 WebviewBridge / CommonWebviewClient 사이의 리스너
 */
public interface OnBridgeListener {

	/** 현재 위치 { 위도, 경도 } */
	String[] getCurrentLocation();

	/** 페이지 로딩 완료 */
	void notifyLoadingFinish();

	/** 페이지 로딩 완료 후 처리 */
	void afterFinish();

	String getHASH();

	String getQuery();

	void closeProgressBar();

	/**
	 * CommonWebviewClient calls this on every page start; closeProgressBar is its pair on finish.
	 */
	void showProgressBarKT();
}
