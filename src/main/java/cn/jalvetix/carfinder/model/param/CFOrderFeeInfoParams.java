/*
 * Builds the request parameters for an order fee-information call: the constructor first stores
 * the endpoint path under "uri", then copies the stores, model, vendor, time window, order type
 * and renter identity fields each under its own key through the inherited setParam. No argument is
 * checked or skipped, so a null value is handed to setParam as is.
 */
package cn.jalvetix.carfinder.model.param;

public class CFOrderFeeInfoParams extends CFHttpParams {

	public CFOrderFeeInfoParams(String uid, String rent_store_id, String return_store_id,
			String model_id, String vendor_id, String start_datetime,
			String end_datetime,String order_type,
			String user_name, String user_gender, String user_paper_type, String user_paper_no,
			String user_cellphone, String note) {

		setParam("uri", "/cf/order/feeinfo");
		setParam("uid", uid);
		setParam("rent_store_id", rent_store_id);
		setParam("return_store_id", return_store_id);
		setParam("start_datetime",start_datetime);
		setParam("vendor_id", vendor_id);
		setParam("end_datetime", end_datetime);
		setParam("model_id", model_id);
		setParam("order_type", order_type);
		setParam("user_name", user_name);
		setParam("user_gender", user_gender);
		setParam("user_paper_type", user_paper_type);
		setParam("user_paper_no", user_paper_no);
		setParam("user_cellphone", user_cellphone);
		setParam("note", note);
	}

}
