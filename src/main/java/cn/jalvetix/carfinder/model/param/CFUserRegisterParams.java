/*
 * Builds the registration request; the password and its confirmation cpwd are both forwarded
 * unchanged, with no comparison here.
 */
package cn.jalvetix.carfinder.model.param;

public class CFUserRegisterParams extends CFHttpParams {

	public CFUserRegisterParams(String cellphone, String pwd,String cpwd) {
			
		setParam("uri", "/cf/user/register");
		setParam("cellphone", cellphone);
		setParam("pwd", pwd);
		setParam("cpwd", cpwd);
	}
}
