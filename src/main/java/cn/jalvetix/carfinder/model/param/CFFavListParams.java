/*
 * Builds the favourite list request for uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFFavListParams extends CFHttpParams {
	public CFFavListParams(String uid) {
		setParam("uri", "/cf/fav/list");
		setParam("uid",uid);
	}
}
