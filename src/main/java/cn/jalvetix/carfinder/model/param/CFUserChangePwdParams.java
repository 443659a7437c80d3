/*
 * Builds the password change request; new_pwd and new_cpwd are both forwarded as given, with no
 * check here that they match.
 */
package cn.jalvetix.carfinder.model.param;

public class CFUserChangePwdParams extends CFHttpParams {

	public CFUserChangePwdParams(String uid, String old_pwd, String new_pwd,
			String new_cpwd) {

		setParam("uri", "/cf/user/changepwd");
		setParam("uid", uid);
		setParam("old_pwd", old_pwd);
		setParam("new_pwd", new_pwd);
		setParam("new_cpwd", new_cpwd);
	}

}
