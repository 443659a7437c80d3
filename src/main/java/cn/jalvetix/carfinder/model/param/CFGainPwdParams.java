/*
 * Builds the password retrieval request by login name and delivery mode; uid is skipped when it is
 * null.
 */
package cn.jalvetix.carfinder.model.param;

public class CFGainPwdParams extends CFHttpParams {
	public CFGainPwdParams(String uid, String login_name, String delivery_mode) {
		setParam("uri", "/cf/user/gainpwd");
		if (uid != null) {
			setParam("uid",uid);
		}
		setParam("login_name",login_name);
		setParam("delivery_mode", delivery_mode);
	}
}
