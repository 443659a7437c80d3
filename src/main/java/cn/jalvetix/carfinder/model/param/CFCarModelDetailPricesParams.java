/*
 * Builds the store car-model request for a model and vendor over a rental period, sending the
 * pick-up store and the return store as separate ids.
 */
package cn.jalvetix.carfinder.model.param;

public class CFCarModelDetailPricesParams extends CFHttpParams {
	public CFCarModelDetailPricesParams(String storeId, String returnStoreId, String modelId, String vendorId, String start_datetime, String end_datetime) {
		setParam("uri", "/cf/store/carmodel");
		setParam("store_id",storeId);
		setParam("return_store_id",returnStoreId);
		setParam("model_id",modelId);
		setParam("vendor_id",vendorId);
		setParam("start_datetime",start_datetime);
		setParam("end_datetime",end_datetime);
	}
}
