/*
 * Builds the user profile update request. It sets uid, pwd and each profile field, including
 * paper_type, paper_no and driving_issue_date, without any condition and in the same order as the
 * constructor's parameters.
 */
package cn.jalvetix.carfinder.model.param;

public class CFUserUpdateParams extends CFHttpParams {

	public CFUserUpdateParams(String uid, String pwd, String cellphone, String name, String gender,
			String email, String paper_type, String paper_no, String driving_issue_date) {

		setParam("uri", "/cf/user/update");
		setParam("uid", uid);
		setParam("pwd", pwd);
		setParam("cellphone", cellphone);
		setParam("name", name);
		setParam("gender", gender);
		setParam("email", email);
		setParam("paper_type", paper_type);
		setParam("paper_no", paper_no);
		setParam("driving_issue_date", driving_issue_date);

	}

}
