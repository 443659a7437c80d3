/*
 * Builds a payment-token request for one order and channel; note that the key is order_id while
 * the argument is named orderid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFPaymentTokenParams extends CFHttpParams{
	
	public CFPaymentTokenParams(String uid, String orderid, String channel)
	{
		setParam("uri", "/cf/payment/token");
		setParam("uid", uid);
		setParam("order_id", orderid);
		setParam("channel", channel);
	}

}
