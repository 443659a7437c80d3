/*
 * Builds the order payment notification request: type, app_id and status are fixed, and only the
 * order id and sign vary.
 */
package cn.jalvetix.carfinder.model.param;

public class CFOrderDefrayParams extends CFHttpParams {
	public CFOrderDefrayParams(String order_id,String sign) {
		setParam("uri", "/cf/order/defray");
		setParam("type","order_notify");
		setParam("app_id","3");
		setParam("order_id",order_id);
		setParam("status","A");
		setParam("sign",sign);
	}
}
