/*
 * Builds the fee-information request for a replace-drive order. It sets the vendor, service type,
 * passenger count, pickup and drop-off times, city, model, days and hours, both area ids with
 * their details, and both coordinate pairs without any condition, while uid is set last and only
 * when present.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveFeeInfoParams extends CFHttpParams {

	public CFReplaceDriveFeeInfoParams(String uid, String vendor_id,
			String serviceType_id, String passengerCount, String getOntime,
			String getOffTime, String city_id, String modelId, String days,
			String hours, String getOnArea_id, String getOnArea_detail,
			String getOffArea_id, String getOffArea_detail, String geton_longitude,
			String geton_latitude, String getoff_longitude, String getoff_latitude) {
		setParam("uri", "/cf/replaceDrive/order/feeInfo");	
		setParam("vendor_id", vendor_id);
		setParam("serviceType_id", serviceType_id);
		setParam("passengerCount", passengerCount);
		setParam("getOntime", getOntime);
		setParam("getOffTime", getOffTime);
		setParam("city_id", city_id);
		setParam("modelId", modelId);
		
		setParam("days", days);
		setParam("hours", hours);
		
		setParam("getOnArea_id", getOnArea_id);
		setParam("getOnArea_detail", getOnArea_detail);
		setParam("getOffArea_id", getOffArea_id);
		setParam("getOffArea_detail", getOffArea_detail);
		setParam("geton_longitude", geton_longitude);
		setParam("geton_latitude", geton_latitude);
		setParam("getoff_longitude", getoff_longitude);
		setParam("getoff_latitude", getoff_latitude);
		// A null uid leaves the key out entirely instead of calling setParam with null.
		if (null != uid) {
			setParam("uid", uid);
		}
	}

}
