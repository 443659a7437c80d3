/*
 * Collects store price ranges from a SAX stream into the caller's StoreAdapter. Each store element
 * becomes a StoreItem with its id attribute and the trimmed minPrice and maxPrice text, and is
 * added to the adapter when the store closes. The list's count attribute also goes to the adapter.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFStorePriceListParser extends DefaultBasicParser<StoreAdapter> {
    final String STORE_LIST_KEY = "storeList";
    final String COUNT_ATTR = "count";

    final String STORE_KEY = "store";
    final String ID_ATTR = "id";
    final String MIN_PRICE_KEY = "minPrice";
    final String MAX_PRICE_KEY = "maxPrice";

    public CFStorePriceListParser(StoreAdapter adapter) {
        this.adapter = adapter;
    }

    StoreItem item;

    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(STORE_LIST_KEY)) {
            adapter.setCount(attributes.getValue(COUNT_ATTR));
        } else if (localName.equals(STORE_KEY)) {
            item = new StoreItem();
            item.setId(attributes.getValue(ID_ATTR));
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(STORE_KEY)) {
            // Other children of a store are ignored, so only id, minPrice and maxPrice are set on
            // items from this parser.
            adapter.add(item);
            item = null;
        } else if (localName.equals(MIN_PRICE_KEY)) {
            item.setMinPrice(mBuffer.toString().trim());
        } else if (localName.equals(MAX_PRICE_KEY)) {
            item.setMaxPrice(mBuffer.toString().trim());
        }
        super.endElement(uri, localName, qName);
    }

}
