/*
 * Builds the per-store price list request for a city and time window; uid is optional and skipped
 * when null, while city_id, store_id and both datetimes are always set.
 */
package cn.jalvetix.carfinder.model.param;

public class CFStoreCarModelPriceListParams extends CFHttpParams {

	public CFStoreCarModelPriceListParams(String uid, String city_id, String store_id,
			String start_datetime, String end_datetime) {
		setParam("uri", "/cf/store/priceListsForCar");
		if (uid != null) {
			setParam("uid", uid);
		}
		setParam("city_id", city_id);
		setParam("store_id", store_id);
		setParam("start_datetime", start_datetime);
		setParam("end_datetime", end_datetime);
	}

}
