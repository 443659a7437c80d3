/*
 * Builds the price list request for one car model in a city over a start and end time, sent with
 * uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFCarModelDetailPriceListParams extends CFHttpParams {
	public CFCarModelDetailPriceListParams(String uid, String city_id, String model_id, String start_datetime, String end_datetime) {
		setParam("uri", "/cf/carmodel/carpricelist");
		setParam("uid",uid);
		setParam("city_id",city_id);
		setParam("model_id",model_id);
		setParam("start_datetime",start_datetime);
		setParam("end_datetime",end_datetime);
	}
}
