/*
 * Builds the city list request, sending only uid besides the client fields.
 */
package cn.jalvetix.carfinder.model.param;

public class CFCityListParams extends CFHttpParams {
	public CFCityListParams(String uid) {
		setParam("uri", "/cf/city/list");
		setParam("uid",uid);
	}
}
