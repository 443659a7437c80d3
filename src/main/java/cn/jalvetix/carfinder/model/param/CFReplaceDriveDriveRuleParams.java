/*
 * Builds the drive-rule detail request, keyed by rule_id and vendor_id; its path sits under
 * /cf/driveRule, not /cf/replaceDrive.
 */
package cn.jalvetix.carfinder.model.param;

public class CFReplaceDriveDriveRuleParams extends CFHttpParams {
	public CFReplaceDriveDriveRuleParams(String rule_id,String vendor_id)
	{
		setParam("uri", "/cf/driveRule/detail");
		setParam("rule_id", rule_id);
		setParam("vendor_id", vendor_id);
		
	}
}
