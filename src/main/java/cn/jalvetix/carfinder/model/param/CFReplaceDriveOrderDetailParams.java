/*
 * Builds the replace-drive order detail request, which identifies the order by order_id alone.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveOrderDetailParams extends CFHttpParams {
	public CFReplaceDriveOrderDetailParams(String order_id)
	{
		setParam("uri", "/cf/replaceDrive/order/detail");
		setParam("order_id", order_id);
	}

}
