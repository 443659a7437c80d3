/*
 * Builds the store version request, which carries only the path and uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFStoreVersionParams extends CFHttpParams {
	
	public CFStoreVersionParams(String uid) {
		setParam("uri", "/cf/cache/storeversion");
		setParam("uid", uid);
	}

}
