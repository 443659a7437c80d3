/*
 * Builds the app version request, sending only uid besides the client fields.
 */
package cn.jalvetix.carfinder.model.param;

public class CFAppVersionParams extends CFHttpParams {
	public CFAppVersionParams(String uid) {
		setParam("uri", "/cf/app/version");
		setParam("uid",uid);
	}
}
