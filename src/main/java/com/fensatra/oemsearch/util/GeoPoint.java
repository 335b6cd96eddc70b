package com.fensatra.oemsearch.util;

/**
 * 좌표 (x : 경도 또는 동향 좌표, y : 위도 또는 북향 좌표)
 */
public class GeoPoint {

	private double x;
	private double y;

	/**
	 * Units follow the coordinate type: degrees for WGS84, metres for UTM-K.
	 */
	public GeoPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
