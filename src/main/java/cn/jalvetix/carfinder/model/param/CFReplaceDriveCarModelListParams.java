/*
 * Builds the replace-drive car-model list query from the service type, pickup and drop-off area
 * ids with their detail text and coordinates, the city, the two times, and the days and hours
 * values. Every field is set unconditionally except uid, which is added last and only when
 * non-null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveCarModelListParams extends CFHttpParams {

	public CFReplaceDriveCarModelListParams(String uid, String serviceType_id, String getOntime,
			String getOfftime, String city_id, String days, String hours,
			String getOnArea_id, String getOnArea_detail, String getOffArea_id,
			String getOffArea_detail, String geton_longitude,
			String geton_latitude, String getoff_longitude, String getoff_latitude) {
		
		setParam("uri", "/cf/replaceDrive/carmodel/list");
		setParam("serviceType_id", serviceType_id);
		setParam("getOnArea_id", getOnArea_id);
		setParam("getOffArea_id", getOffArea_id);
		setParam("getOnArea_detail", getOnArea_detail);	
		setParam("getOffArea_detail", getOffArea_detail);
		setParam("city_id", city_id);
		setParam("getOntime", getOntime);
		// The key is spelled getOffTime with a capital T, although the argument is getOfftime.
		setParam("getOffTime", getOfftime);
		setParam("hours", hours);
				
		
		setParam("days", days);
		
		
		setParam("geton_longitude", geton_longitude);
		setParam("geton_latitude", geton_latitude);
		setParam("getoff_longitude", getoff_longitude);
		setParam("getoff_latitude", getoff_latitude);
		if(null!=uid)
		{
			setParam("uid", uid);
		}
	}

}
