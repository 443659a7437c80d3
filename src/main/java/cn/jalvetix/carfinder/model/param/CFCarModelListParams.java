/*
 * Builds the car model list request; uid is added only when it is non-null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFCarModelListParams extends CFHttpParams {
	public CFCarModelListParams(String uid) {
		setParam("uri", "/cf/carmodel/list");
		if (uid!=null) {
			setParam("uid", uid);
		}
	}
}
