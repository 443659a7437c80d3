/*
 * Builds the score request, sending only uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFGainScoreParams extends CFHttpParams {
	public CFGainScoreParams(String uid) {
		setParam("uri", "/cf/user/gainscore");
		setParam("uid",uid);
	}
}
