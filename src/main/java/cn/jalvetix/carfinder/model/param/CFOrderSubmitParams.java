/*
 * Builds the parameters for submitting a rental order. It carries the same store, model, vendor,
 * time window and renter fields as the fee-info request, plus update_user_info and user_pwd. The
 * constructor sets "uri" first and then passes every value to the inherited setParam without any
 * condition.
 */
package cn.jalvetix.carfinder.model.param;

public class CFOrderSubmitParams extends CFHttpParams {

	public CFOrderSubmitParams(String uid, String rent_store_id, String return_store_id, String model_id,
			String vendor_id, String start_datetime, String end_datetime,
			String order_type, String user_name, String user_gender, String user_paper_type,
			String user_paper_no, String user_cellphone, String user_email,
			String user_driving_issue_date, String note, String update_user_info, String user_pwd) {

		setParam("uri", "/cf/order/submit");
		setParam("uid", uid);
		setParam("rent_store_id", rent_store_id);
		setParam("return_store_id", return_store_id);
		setParam("start_datetime", start_datetime);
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
		// Both values are forwarded exactly as given; nothing here fills in a default when either
		// one is null.
		setParam("update_user_info", update_user_info);
		setParam("user_pwd", user_pwd);
	}

}
