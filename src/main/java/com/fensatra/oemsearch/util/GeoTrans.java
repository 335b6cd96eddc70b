package com.fensatra.oemsearch.util;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * 좌표계 변환 (proj4j 사용)
 * 좌표계 타입 : 0 = WGS84 경위도, 4 = UTM-K (EPSG:5179)
 */
public class GeoTrans {

	private static final CRSFactory crsFactory = new CRSFactory();

	private static final CoordinateReferenceSystem WGS84 = crsFactory.createFromParameters("WGS84",
			"+proj=longlat +datum=WGS84 +no_defs");

	/**
	 * The origin 38N 127.5E is shifted 1,000,000 m east and 2,000,000 m north, so that point
	 * converts to (1000000, 2000000).
	 */
	private static final CoordinateReferenceSystem UTMK = crsFactory.createFromParameters("UTMK",
			"+proj=tmerc +lat_0=38 +lon_0=127.5 +k=0.9996 +x_0=1000000 +y_0=2000000 +ellps=GRS80 +units=m +no_defs");

	/**
	 * Only types 0 and 4 exist; any other value throws IllegalArgumentException.
	 */
	private static CoordinateReferenceSystem getCRS(int type) {
		switch (type) {
			case 0:
				return WGS84;
			case 4:
				return UTMK;
			default:
				throw new IllegalArgumentException("unsupported coordinate type : " + type);
		}
	}

	/**
	 * 좌표 변환
	 *
	 * @param srcType 입력 좌표계
	 * @param dstType 출력 좌표계
	 * @param point 입력 좌표 (x : 경도/동향, y : 위도/북향)
	 * @return 변환된 좌표
	 * */
	public static GeoPoint convert(int srcType, int dstType, GeoPoint point) {
		ProjCoordinate out = new ProjCoordinate();
		// A new transform is built on every call. Longitude or easting must be in x, or the result
		// is wrong.
		new CoordinateTransformFactory()
				.createTransform(getCRS(srcType), getCRS(dstType))
				.transform(new ProjCoordinate(point.getX(), point.getY()), out);
		return new GeoPoint(out.x, out.y);
	}
}
