/*
 * Builds the payment-channel list request from the endpoint path and the caller's uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFPayChannelsParams extends CFHttpParams{
	//获取支付渠道列表
	public CFPayChannelsParams(String uid)
	{
		setParam("uri", "/cf/payment/channels");
		setParam("uid", uid);
	}

}
