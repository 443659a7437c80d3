/*
 * Builds the favourite removal request, taking the same uid, id and type as the add request.
 */
package cn.jalvetix.carfinder.model.param;

public class CFFavCancelParams extends CFHttpParams {
	public CFFavCancelParams(String uid, String id, String type) {
		setParam("uri", "/cf/fav/remove");
		setParam("uid",uid);
		setParam("id",id);
		setParam("type", type);
	}
}
