/*
 * Builds the recommendation list request; it adds only the path, so only the client fields are
 * posted.
 */
package cn.jalvetix.carfinder.model.param;

public class CFAppListParams extends CFHttpParams {
	public CFAppListParams() {
		setParam("uri", "/cf/common/recommendationList");
	}
}
