/*
 * Sets the same uri and uid keys as CFPayChannelsParams, so both classes give identical parameter
 * sets for the same uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFPaymentChannelParam  extends CFHttpParams{
	
	
	public CFPaymentChannelParam(String uid)
	{
		setParam("uri", "/cf/payment/channels");
		setParam("uid", uid);
	}
}
