/*
 * Builds the activity list request for a vendor, product, rental store, car model and rental
 * period; all six values are added without null checks.
 */
package cn.jalvetix.carfinder.model.param;

public class CFActivityListParams extends CFHttpParams {
	public CFActivityListParams(String vendor_id, String product_id, String rent_storeID, String rent_time, String return_time, String car_modelID) {
		setParam("uri", "/cf/activity/list");
		setParam("vendor_id",vendor_id);
		setParam("product_id",product_id);
		setParam("rent_storeID",rent_storeID);
		setParam("rent_time",rent_time);
		setParam("return_time",return_time);
		setParam("car_modelID", car_modelID);
	}
}
