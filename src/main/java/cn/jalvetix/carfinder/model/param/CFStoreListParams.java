/*
 * Builds the store list request for a city; uid is added only when it is non-null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFStoreListParams extends CFHttpParams {

	public CFStoreListParams(String uid, String cityId) {
		setParam("uri", "/cf/store/list");
		if (uid != null) {
			setParam("uid", uid);
		}
		setParam("city_id", cityId);
	}
}
