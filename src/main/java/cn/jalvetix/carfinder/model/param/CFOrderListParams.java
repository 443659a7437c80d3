/*
 * Builds the order-list request from the path and uid, adding cellphone only when the caller
 * supplies one.
 */
package cn.jalvetix.carfinder.model.param;

public class CFOrderListParams extends CFHttpParams {

	public CFOrderListParams(String uid, String cellphone) {

		setParam("uri", "/cf/order/list");
		setParam("uid", uid);
		if (cellphone != null)
		{
			setParam("cellphone", cellphone);
		}
	}

}
