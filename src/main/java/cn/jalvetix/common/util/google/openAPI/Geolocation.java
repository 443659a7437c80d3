/*
 * Estimates the device's position from the serving cell tower. It reads the current cell and
 * network operator from the TelephonyManager given to it, builds a JSON request body for GSM or
 * CDMA phones, posts it to a remote location endpoint and turns the reply into an Address with
 * coordinates, city and country. getPostParam picks the builder by phone type, getMyPosition sends
 * the request, and setCityInfo parses the response. Every failure, from missing cell data to a
 * network or JSON error, ends as a null return rather than an exception.
 */
package cn.jalvetix.common.util.google.openAPI;

import android.location.Address;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jalvetix.common.net.http.HttpExecutor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geolocation {

	/**
	 * Source of cell location, operator and phone type, read afresh on each getMyPosition call.
	 */
	private TelephonyManager mTelephonyManager;

	public Geolocation(TelephonyManager telephonyManager) {
		mTelephonyManager = telephonyManager;
	}

	/**
	 * Returns null when no body can be built (no cell, an operator string under five characters,
	 * or a phone type other than GSM or CDMA), when the request fails, or when the reply lacks
	 * required fields.
	 */
	public Address getMyPosition() {
		try {
			JSONObject json = getPostParam();
			if (json == null) {
				return null;
			}
			HttpPost post = new HttpPost("http://www.google.com/loc/json");

			StringEntity se = new StringEntity(json.toString());

			post.setEntity(se);

			HttpExecutor<Address> executor = new HttpExecutor<Address>(post) {
				@Override
				protected Address onSuccess(InputStream responseStream) {
					Address ret = null;
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(responseStream));
						StringBuffer sb = new StringBuffer();
						String line = reader.readLine();
						while (line != null) {
							sb.append(line);
							line = reader.readLine();
						}
						JSONObject cityJson = new JSONObject(sb.toString());
						// Any read or parse error is printed and the executor result becomes null.
						ret = setCityInfo(cityJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return ret;
				}
			};
			return executor.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Latitude, longitude and city are required: if one is missing, getDouble or getString throws
	 * and the whole Address is discarded, while country and country code fall back to empty
	 * strings through optString.
	 */
	private Address setCityInfo(JSONObject jsonLoca) {
		Address address = null;
		try {
			address = new Address(Locale.CHINA);
			JSONObject loca = jsonLoca.getJSONObject("location");
			JSONObject addr = loca.getJSONObject("address");
			address.setLatitude(loca.getDouble("latitude"));
			address.setLongitude(loca.getDouble("longitude"));
			address.setLocality(addr.getString("city"));
			address.setCountryName(addr.optString("country"));
			address.setCountryCode(addr.optString("country_code"));
		} catch (JSONException e) {
			e.printStackTrace();
			address = null;
		}
		return address;
	}

	private JSONObject createGsmSendData(CellLocation cellLocation,
			String networkOperator) {
		JSONObject json = null;
		try {
			// getPostParam calls this only for GSM phones; a failed cast would be caught below and
			// give null.
			GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
			int cid = gsmCellLocation.getCid();
			int lac = gsmCellLocation.getLac();
			// The operator string starts with the country code. "46001" gives mcc 460 and mnc 1,
			// and a three-digit network code is kept whole. Non-numeric digits throw, and the
			// result is null.
			int mcc = Integer.valueOf(networkOperator.substring(0, 3));
			int mnc = Integer.valueOf(networkOperator.substring(3));

			json = new JSONObject();
			json.put("version", "1.1.0");
			json.put("host", "ditu.google.cn");
			json.put("address_language", "zh_CN");
			json.put("request_address", true);
			json.put("radio_type", "gsm");
			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("cell_id", cid);
			data.put("location_area_code", lac);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", mnc);
			array.put(data);
			json.put("cell_towers", array);
		} catch (Exception e) {
			// Any failure here, whether cast, number parse or JSON, gives null, and getPostParam
			// passes that null on.
			json = null;
		}
		return json;
	}

	private JSONObject createCdmaSendData(CellLocation cellLocation,
			String networkOperator) {
		JSONObject json = null;
		try {
			// CDMA values fill the same tower slots as GSM: base station id as cell id, network id
			// as area code and system id as network code, with the country code still taken from
			// the operator's first three digits.
			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
			int bid = cdmaCellLocation.getBaseStationId();
			int sid = cdmaCellLocation.getSystemId();
			int nid = cdmaCellLocation.getNetworkId();
			int mcc = Integer.valueOf(networkOperator.substring(0, 3));

			json = new JSONObject();
			json.put("version", "1.1.0");
			json.put("host", "maps.google.com");
			json.put("address_language", "zh_CN");
			json.put("request_address", true);
			json.put("radio_type", "cdma");
			JSONArray aray = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("cell_id", bid);
			data.put("location_area_code", nid);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", sid);
			aray.put(data);
			json.put("cell_towers", aray);
		} catch (Exception e) {
			json = null;
		}
		return json;
	}

	private JSONObject getPostParam() throws Exception {
		JSONObject json = null;
		CellLocation cl = mTelephonyManager.getCellLocation();
		String networkOperator = mTelephonyManager.getNetworkOperator();
		// The length check protects the substring calls in both builders.
		if (cl == null || networkOperator == null
				|| networkOperator.length() < 5) {
			return null;
		}
		int phoneType = mTelephonyManager.getPhoneType();
		// GSM and CDMA get a body; no-radio, SIP and any other type leave json null, which
		// getMyPosition reports as no position.
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			json = createGsmSendData(cl, networkOperator);
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			json = createCdmaSendData(cl, networkOperator);
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			break;
		}
		return json;
	}
}
