/*
 * Builds the request that adds the item with the given id and type to uid's favourites.
 */
package cn.jalvetix.carfinder.model.param;

public class CFFavAddParams extends CFHttpParams {
	public CFFavAddParams(String uid, String id, String type) {
		setParam("uri", "/cf/fav/add");
		setParam("uid",uid);
		setParam("id",id);
		setParam("type", type);
	}
}
