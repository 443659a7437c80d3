/*
 * Builds one ReplaceDriveFeeInfoItem for each detailCharge element of a SAX stream and hands it to
 * the adapter when that element closes. Inside it, each name and value end tag adds its trimmed
 * text to the item's detail charge list.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.ReplaceDriveFeeInfoItem;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveFeeInfoAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 代驾费用列表
 * @ClassName: CFReplaceDriveFeeInfoListParser 
 */
public class CFReplaceDriveFeeInfoListParser extends DefaultBasicParser<ReplaceDriveFeeInfoAdapter> {

    final String DETAILCHARGE = "detailCharge";
    final String ITEM = "item";
    final String NAME = "name";
    final String VALUE = "value";
    
    ReplaceDriveFeeInfoItem item;
    
    public CFReplaceDriveFeeInfoListParser(ReplaceDriveFeeInfoAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.equals(DETAILCHARGE)) {
            item = new ReplaceDriveFeeInfoItem();
        }
        
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(DETAILCHARGE)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(NAME)) {
            // name and value arrive as separate calls, each with null in the other slot, e.g. a
            // name "Fuel" gives addDetailChargeList("Fuel", null) and its value "30" gives
            // addDetailChargeList(null, "30").
            item.addDetailChargeList(mBuffer.toString().trim(), null);
        } else if (localName.equals(VALUE)) {
            item.addDetailChargeList(null, mBuffer.toString().trim());
        }
        super.endElement(uri, localName, qName);
    }

}
