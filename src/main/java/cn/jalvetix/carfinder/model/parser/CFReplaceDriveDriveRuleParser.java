/*
 * Fills the public fields of a ReplaceDriveDriveRuleAdapter from a SAX stream. The trimmed text of
 * each ruleId, ruleName, ruleVendorId and ruleDesc end tag is written directly to the matching
 * adapter field. No item objects are created, and a repeated element overwrites the earlier value,
 * so the last one wins.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveDriveRuleAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 代驾规则
 * @ClassName: CFReplaceDriveDriveRuleParser 
 */
public class CFReplaceDriveDriveRuleParser extends DefaultBasicParser<ReplaceDriveDriveRuleAdapter> {

    final String RULEID = "ruleId";
    final String RULENAME = "ruleName";
    final String RULEVENDORID = "ruleVendorId";
    final String RULEDESC = "ruleDesc";

    public CFReplaceDriveDriveRuleParser(ReplaceDriveDriveRuleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(RULEID)) {

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Elements are matched by name only, whatever their nesting, so a ruleId at any depth
        // reaches the adapter.
        if (localName.equals(RULEID)) {
            adapter.ruleId = mBuffer.toString().trim();
        } else if (localName.equals(RULENAME)) {
            adapter.ruleName = mBuffer.toString().trim();
        } else if (localName.equals(RULEVENDORID)) {
            adapter.ruleVendorId = mBuffer.toString().trim();
        } else if (localName.equals(RULEDESC)) {
            adapter.ruleDesc = mBuffer.toString().trim();
        } 
        super.endElement(uri, localName, qName);
    }

}
