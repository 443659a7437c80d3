/*
 * Builds the resend-SMS request, whose only argument is login_name.
 */
package cn.jalvetix.carfinder.model.param;

public class CFResendSmsParams extends CFHttpParams {

	public CFResendSmsParams(String login_name) {
		setParam("uri", "/cf/user/gainactivecode");
		setParam("login_name", login_name);
	}

}
