/*
 * Builds the order submission request. It uses the same rental and renter fields as the fee-info
 * request, plus a note, an update-user-info flag and a password.
 */
package cn.jalvetix.carfinder.model.param;

import cn.jalvetix.carfinder.model.item.ServiceItem;

import java.util.List;

public class CFCarModelSubmitOrderParams extends CFHttpParams {
	public CFCarModelSubmitOrderParams(String rentStoreId, String returnStoreId, String modelId, String vendorId, String start_datetime, String end_datetime, String orderType,
			String userName,String userGender,String userPaperType, String userPaperNo,String userCellphone,String userEmail,String userDrivingIssueDate,
			String note,String updateUserInfo,String userPwd,String uid,List<ServiceItem> serviceid,String mActivityId) {
		setParam("uri","/cf/order/submit");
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
		// Email, driving-licence date and uid are left out only when null; empty strings are still
		// sent, unlike the fee-info date check.
		if (userEmail!= null) {
			setParam("user_email",userEmail);
		}
		if (userDrivingIssueDate!= null) {
			setParam("user_driving_issue_date",userDrivingIssueDate);
		}
		// note, update_user_info and user_pwd are added with no null check.
		setParam("note",note);
		setParam("update_user_info",updateUserInfo);
		setParam("user_pwd",userPwd);
		if (uid!= null) {
			setParam("uid",uid);
		}
		// Service items add pairs under their own keys, as in the fee-info request.
		if(serviceid!=null && serviceid.size() > 0){
			for (ServiceItem s : serviceid) {
				setParam(s.getId(),s.getValue());
			}
		}
		// The activity id is posted under coupon_product, the same key the fee-info request uses
		// for its coupon argument.
		if (mActivityId!= null) {
			setParam("coupon_product",mActivityId);
		}
	}
}
