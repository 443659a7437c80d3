/*
 * Builds the feedback submission request: the feedback text plus uid, user name, gender and age.
 */
package cn.jalvetix.carfinder.model.param;

public class CFFeedBackParams extends CFHttpParams {
	public CFFeedBackParams(String feedback, String uid, String uname, String gender, String age) {
		setParam("uri", "/cf/common/submitFeedBack");
		setParam("feedback",feedback);
		setParam("uid",uid);
		setParam("uname",uname);
		setParam("gender",gender);
		setParam("age",age);
	}
}
