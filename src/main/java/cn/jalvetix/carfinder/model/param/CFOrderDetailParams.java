/*
 * Builds the order detail request, sending only the order id.
 */
package cn.jalvetix.carfinder.model.param;

public class CFOrderDetailParams extends CFHttpParams {
	public CFOrderDetailParams(String order_id) {
		setParam("uri", "/cf/order/detail");
		setParam("order_id",order_id);
	}
}
