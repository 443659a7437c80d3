/*
 * Builds the city cache-version request; uid is sent only when it is non-null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFCityVersionParams extends CFHttpParams {
	public CFCityVersionParams(String uid) {
		setParam("uri", "/cf/cache/cityversion");
		if (uid!=null) {
			setParam("uid",uid);
		}
	}
}
