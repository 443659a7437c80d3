/*
 * Builds the replace-drive order cancel request, which carries only the path and order_id, without
 * a uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveCancelOrderParams extends CFHttpParams {
	public CFReplaceDriveCancelOrderParams(String order_id)
	{
		setParam("uri", "/cf/replaceDrive/order/cancel");
		setParam("order_id", order_id);
	}
	
	
}
