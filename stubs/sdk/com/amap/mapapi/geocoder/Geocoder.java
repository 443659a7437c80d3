/*
 * Stand-in for the AMap geocoder: reverse-geocodes to the nearest of the city centres it holds,
 * with the locality spelt as the SDK gives it (北京市).
 */
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {
	private static final Object[][] CITIES = {
		{ "北京市", "北京市", 39.9042, 116.4074 },
		{ "上海市", "上海市", 31.2304, 121.4737 },
		{ "广州市", "广东省", 23.1291, 113.2644 },
		{ "深圳市", "广东省", 22.5431, 114.0579 },
		{ "杭州市", "浙江省", 30.2741, 120.1551 },
		{ "成都市", "四川省", 30.5728, 104.0668 },
	};

	public Geocoder(Context context, String key) {
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> result = new ArrayList<Address>();
		Object[] nearest = null;
		double best = Double.MAX_VALUE;
		// Unlike AMap, which queries its service, this just takes the nearest of six centres, so
		// every point gets one of them.
		for (Object[] city : CITIES) {
			double dLat = latitude - (Double) city[2];
			double dLon = (longitude - (Double) city[3]) * Math.cos(Math.toRadians(latitude));
			double d = dLat * dLat + dLon * dLon;
			if (d < best) {
				best = d;
				nearest = city;
			}
		}
		if (nearest != null && maxResults > 0) {
			Address address = new Address(Locale.CHINA);
			address.setLocality((String) nearest[0]);
			address.setAdminArea((String) nearest[1]);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			result.add(address);
		}
		return result;
	}
}
