/*
 * Holds one rule's description, id, name and vendor id as public string fields instead of a list.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

public class ReplaceDriveDriveRuleAdapter extends DefaultBasicAdapter {
	public String ruleDesc;
	public String ruleId;
	public String ruleName;
	public String ruleVendorId;
}
