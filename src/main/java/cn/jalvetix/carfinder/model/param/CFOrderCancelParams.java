/*
 * Builds the order cancel request, sending only the order id.
 */
package cn.jalvetix.carfinder.model.param;

public class CFOrderCancelParams extends CFHttpParams {
	public CFOrderCancelParams(String order_id) {
		setParam("uri", "/cf/order/cancel");
		setParam("order_id",order_id);
	}
}
