/*
 * Builds the payment token request for an order and a payment channel, sent with uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFGetPaymentInformationParam extends CFHttpParams {
	public CFGetPaymentInformationParam(String uid, String orderid, String channel) {
		setParam("uri", "/cf/payment/token");
		setParam("uid",uid);
		setParam("order_id",orderid);
		setParam("channel", channel);
	}
}
