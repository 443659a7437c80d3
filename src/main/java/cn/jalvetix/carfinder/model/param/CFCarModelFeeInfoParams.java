/*
 * Builds the fee-info request from the rental, the renter's details and the chosen extra services.
 * Required fields are always added. The driving-licence date, email and coupon are added only when
 * present, and each ServiceItem becomes its own pair.
 */
package cn.jalvetix.carfinder.model.param;

import cn.jalvetix.carfinder.model.item.ServiceItem;

import java.util.List;

public class CFCarModelFeeInfoParams extends CFHttpParams {
	public CFCarModelFeeInfoParams(String rentStoreId, String returnStoreId, String modelId, String vendorId, String start_datetime, String end_datetime, String orderType,
			String userName,String userGender,String userPaperType, String userPaperNo,String userCellphone,String driving_license_date,String uid, List<ServiceItem> serviceId, String email, String coupon_product) {
	setParam("uri","/cf/order/feeinfo");
	setParam("rent_store_id",rentStoreId);
	setParam("return_store_id",returnStoreId);
	setParam("model_id",modelId);
	setParam("vendor_id",vendorId);
	setParam("start_datetime",start_datetime);
	setParam("end_datetime",end_datetime);
	setParam("order_type",orderType);
	setParam("user_name",userName);
	setParam("user_gender",userGender);
	setParam("user_paper_type",userPaperType);
	setParam("user_paper_no",userPaperNo);
	setParam("user_cellphone",userCellphone);
	// An empty date is skipped as well as null, so no user_driving_issue_date key is sent at all
	// rather than a blank one.
	if(driving_license_date != null && driving_license_date.length()>0){
		setParam("user_driving_issue_date",driving_license_date);
	}
	setParam("uid",uid);
	if(serviceId!=null && serviceId.size() > 0){
		// Each item supplies both key and value, so the posted key names come from the items; an
		// item that reuses a key adds a second pair instead of replacing the first.
		for (ServiceItem s : serviceId) {
			setParam(s.getId(),s.getValue());
		}
	}
	// Unlike the date, an empty email string is still sent.
	if(email != null){
		setParam("user_email",email);
	}
	if(coupon_product != null){
		setParam("coupon_product",coupon_product);
	}
	}
}
