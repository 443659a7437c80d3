/*
 * Builds the store price list request for a start/end window, setting uid even when it is null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFStorePriceListParams extends CFHttpParams {

	public CFStorePriceListParams(String uid, String start_datetime, String end_datetime) {
		setParam("uri", "/cf/store/storepricelist");
		setParam("uid", uid);
		setParam("start_datetime", start_datetime);
		setParam("end_datetime", end_datetime);
	}
}
