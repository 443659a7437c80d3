/*
 * Builds the login request from the cellphone number and password, without any uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFUserLoginParams extends CFHttpParams {

	public CFUserLoginParams(String cellphone, String pwd) {

		setParam("uri", "/cf/user/login");
		setParam("cellphone", cellphone);
		setParam("pwd", pwd);
	}
}
