/*
 * Builds the request that lists the stores offering a given car model in a city over a time
 * window; it carries no uid at all.
 */
package cn.jalvetix.carfinder.model.param;

public class CFStoreListByCarModelParams extends CFHttpParams {
	
	public CFStoreListByCarModelParams(String model_id, String city_id, String start_datetime, String end_datetime) {
		setParam("uri", "/cf/carmodel/priceListsForCar");
		setParam("model_id", model_id);
		setParam("city_id", city_id);
		setParam("start_datetime", start_datetime);
		setParam("end_datetime", end_datetime);
	}

}
