/*
 * Builds the active-code request, sending uid and login_name.
 */
package cn.jalvetix.carfinder.model.param;

public class CFActiveCodeParams extends CFHttpParams {
	public CFActiveCodeParams(String uid, String login_name) {
		setParam("uri", "/cf/user/gainactivecode");
		setParam("uid",uid);
		setParam("login_name", login_name);
	}
}
