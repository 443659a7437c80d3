/*
 * Builds the replace-drive city list request; uid is optional and left out when null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveCityListParams extends CFHttpParams {
	//请求代驾城市列表
	public CFReplaceDriveCityListParams(String uid)
	{
		setParam("uri", "/cf/replaceDrive/city/list");
		if(uid!=null)
		{
			setParam("uid", uid);
		}
	}
}
