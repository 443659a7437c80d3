/*
 * Builds the replace-drive service-type list request, adding uid only when the caller has one.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveServiceTypeParams extends CFHttpParams {
	// 请求代驾的服务类型
	public CFReplaceDriveServiceTypeParams(String uid) {

	
		setParam("uri", "/cf/replaceDrive/serviceType/list");	
		if (null != uid) {
			setParam("uid", uid);
		}
	}
}
