/*
 * Builds the car model cache-version request, sending only uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFCarModelVersionParams extends CFHttpParams {
	public CFCarModelVersionParams(String uid) {
		setParam("uri", "/cf/cache/carmodelversion");
		setParam("uid",uid);
	}
}
