/*
 * Turns coordinates or a place name into Android Address objects by querying a remote geocode JSON
 * endpoint over HTTP. Both public lookups build one query parameter, getGeoCoding sends the GET
 * and reads the whole body into a JSONObject, and getAddress walks the results, filling each
 * Address through the static handler map keyed by a component's first type. Network and parse
 * failures are printed and turned into null, so callers get null rather than an exception for a
 * failed request or a status other than OK. mMaxResults caps how many results are converted.
 */
package cn.jalvetix.common.util.google.openAPI;

import android.location.Address;

import cn.jalvetix.common.net.http.HttpExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoding {

	private static final String TYPE_DEFAULT = "";
	private static final String TYPE_ROUTE = "route";
	private static final String TYPE_SUBLOCALITY = "sublocality";
	private static final String TYPE_LOCALITY = "locality";
	private static final String TYPE_ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
	private static final String TYPE_COUNTRY = "country";

	/**
	 * Built once when the class loads and shared by all instances; it maps a component type string
	 * to the Address setter that type drives, and types without an entry are skipped.
	 */
	private static Map<String, Handler> mHandlerMap = GeoCoding.initHandlerMap();

	/**
	 * Upper bound on converted results; zero or less yields an empty list for an OK reply.
	 */
	private int mMaxResults = 10;

	public void setMaxResults(int maxResults) {
		mMaxResults = maxResults;
	}

	public List<Address> getFromLatLon(double latitude, double longitude)
			throws IOException {
		JSONObject result = getGeoCodingByLatLon(latitude, longitude);
		return getAddress(result);
	}

	public List<Address> getFromLocationName(String locationName)
			throws IOException {
		JSONObject result = getGeoCodingByAddress(locationName);
		return getAddress(result);
	}

	private JSONObject getGeoCodingByAddress(String msg) {
		JSONObject result = null;
		try {
			// URLEncoder.encode without a charset uses the platform default encoding and turns a
			// space into "+".
			result = getGeoCoding("address=" + URLEncoder.encode(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private JSONObject getGeoCodingByLatLon(double latitude, double longitude) {
		JSONObject result = null;
		try {
			// Coordinates use Java's default double text, e.g. 39.9 and 116.4 give
			// "latlng=39.9,116.4".
			String mode = "latlng=" + latitude + "," + longitude;
			result = getGeoCoding(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private JSONObject getGeoCoding(String mode)
			throws IllegalStateException, IOException, Exception {
		// The mode string becomes the first query parameter; the language is fixed to zh-CN, so
		// names come back in Chinese.
		String url = String
				.format("http://ditu.google.cn/maps/api/geocode/json?%s&sensor=false&language=zh-CN",
						mode);
		HttpGet httpRequest = new HttpGet(url);
		HttpExecutor<JSONObject> executor = new HttpExecutor<JSONObject>(
				httpRequest) {

			@Override
			protected JSONObject onSuccess(InputStream responseStream) {
				JSONObject result = null;
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(responseStream));
					StringBuffer sb = new StringBuffer();
					String line = "";
					line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}
					result = new JSONObject(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};

		return executor.execute();
	}

	private List<Address> getAddress(JSONObject geocoding) {
		try {
			// parse json
			if (geocoding == null
					|| !"OK".equalsIgnoreCase(geocoding.getString("status"))) {
				return null;
			}

			List<Address> addresses = new ArrayList<Address>();
			JSONArray results = geocoding.getJSONArray("results");
			int length = results.length();
			// Keeps only the first mMaxResults entries, e.g. 15 results with the default 10 gives
			// at most 10 addresses.
			if (length > mMaxResults) {
				length = mMaxResults;
			}
			for (int i = 0; i < length; ++i) {
				JSONObject result = (JSONObject) results.get(i);

				Address address = new Address(Locale.CHINA);

				// parse address components
				parseAddressComponents(
						result.optJSONArray("address_components"), address);
				// Results without usable coordinates are dropped, so the list can be shorter than
				// length; the formatted address then replaces any thoroughfare the route handler
				// wrote.
				if (parseGeometry(result.optJSONObject("geometry"), address)) {
					address.setThoroughfare(result
							.optString("formatted_address"));
					address.setFeatureName(result.optJSONArray("types")
							.optString(0));
					addresses.add(address);
				}
			}

			return addresses;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void parseAddressComponents(JSONArray components, Address address)
			throws JSONException {
		if (components != null) {
			int len = components.length();

			// Extract all the address components.
			for (int i = 0; i < len; ++i) {
				JSONObject component = components.getJSONObject(i);

				JSONArray types = component.optJSONArray("types");
				if (types != null) {
					// Only the first type picks the handler; an empty types array maps to
					// TYPE_DEFAULT, whose handler does nothing.
					Handler handler = mHandlerMap.get(types
							.optString(0, TYPE_DEFAULT));
					if (handler != null) {
						handler.setType(component.optString("long_name"),
								component.optString("short_name"), address);
					}
				}

				address.setAddressLine(i, component.optString("long_name"));
			}
		}
	}

	private boolean parseGeometry(JSONObject geometry, Address address)
			throws JSONException {
		if (geometry != null) {
			// A geometry without location throws here, and getAddress then returns null for the
			// whole reply.
			JSONObject location = geometry.getJSONObject("location");
			double lat = location.optDouble("lat");
			double lon = location.optDouble("lng");

			// optDouble gives NaN for a missing or non-numeric value, so such a result is
			// rejected.
			if (Double.isNaN(lat) || Double.isNaN(lon)) {
				return false;
			}

			address.setLatitude(lat);
			address.setLongitude(lon);
			return true;
		}
		return false;
	}

	/**
	 * Only the country handler uses the short name, storing it as the country code.
	 */
	protected static Map<String, Handler> initHandlerMap() {
		Map<String, Handler> handlerMap = new HashMap<String, Handler>();
		handlerMap.put(TYPE_DEFAULT, new Handler() {
			public void setType(String longName, String shortName,
					Address address) {
			}
		});
		handlerMap.put(TYPE_ROUTE, new Handler() {
			public void setType(String longName, String shortName,
					Address address) {
				address.setThoroughfare(longName);
			}
		});
		handlerMap.put(TYPE_SUBLOCALITY, new Handler() {
			public void setType(String longName, String shortName,
					Address address) {
				address.setSubLocality(longName);
			}
		});
		handlerMap.put(TYPE_LOCALITY, new Handler() {
			public void setType(String longName, String shortName,
					Address address) {
				address.setLocality(longName);
			}
		});
		handlerMap.put(TYPE_ADMINISTRATIVE_AREA_LEVEL_1, new Handler() {
			public void setType(String longName, String shortName,
					Address address) {
				address.setAdminArea(longName);
			}
		});
		handlerMap.put(TYPE_COUNTRY, new Handler() {
			public void setType(String longName, String shortName,
					Address address) {
				address.setCountryName(longName);
				address.setCountryCode(shortName);
			}
		});
		return handlerMap;
	}

	/**
	 * One strategy per component type; longName and shortName come from the component's long_name
	 * and short_name fields.
	 */
	abstract static class Handler {
		public abstract void setType(String longName, String shortName, Address address);
	}

}
