/*
 * Builds the store car-model detail request for one model and vendor in a city over a start/end
 * window; all six values, uid included, are set unconditionally.
 */
package cn.jalvetix.carfinder.model.param;

public class CFStoreCarModelDetailParams extends CFHttpParams {

	public CFStoreCarModelDetailParams(String uid, String city_id, String model_id, String vendor_id,
			String start_datetime, String end_datetime) {
		setParam("uri", "/cf/store/carmodel");
		setParam("uid", uid);
		setParam("city_id", city_id);
		setParam("model_id", model_id);
		setParam("vendor_id", vendor_id);
		setParam("start_datetime", start_datetime);
		setParam("end_datetime", end_datetime);
	}

}
