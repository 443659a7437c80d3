/*
 * Builds the score detail request for uid.
 */
package cn.jalvetix.carfinder.model.param;

public class CFGainScoreDetailParams extends CFHttpParams {
	public CFGainScoreDetailParams(String uid) {
		setParam("uri", "/cf/user/gainscoredetail");
		setParam("uid",uid);
	}
}
