/*
 * Builds the city-wide model price list request for a rental period; uid is included only when it
 * is non-null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFCarPriceListParams extends CFHttpParams {
	public CFCarPriceListParams(String uid, String city_id, String start_datetime, String end_datetime) {
		setParam("uri", "/cf/carmodel/modelpricelist");
		if (uid != null) {
			setParam("uid", uid);
		}
		setParam("city_id",city_id);
		setParam("start_datetime",start_datetime);
		setParam("end_datetime",end_datetime);
	}
}
