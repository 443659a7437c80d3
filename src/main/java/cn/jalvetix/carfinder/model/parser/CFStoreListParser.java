/*
 * Collects StoreItems from a SAX stream into the caller's StoreAdapter. The storeList element
 * passes its count attribute to the adapter, and each store start-tag creates an item carrying its
 * id attribute. Child end-tags copy trimmed text into one field each, and the store end-tag adds
 * the item to the adapter. endElement appears before startElement in the source, but the SAX
 * parser calls them in document order.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFStoreListParser extends DefaultBasicParser<StoreAdapter> {
	final String STORE_LIST_KEY = "storeList";
	final String COUNT_ATTR = "count";

	final String STORE_KEY = "store";

	final String ID_ATTR = "id";
	final String NAME_KEY = "name";
	final String SHORT_NAME_KEY = "shortName";
	final String ADDRESS_KEY = "address";
	final String OPEN_TIME_KEY = "openTime";
	final String TRAFFIC_GUIDE_KEY = "trafficGuide";
	final String IMG_KEY = "img";
	final String LON_KEY = "longitude";
	final String LAT_KEY = "latitude";
	final String VENDOR_ID_KEY = "vendorId";
	final String VENDOR_NAME_KEY = "vendorName";

	StoreItem item;

	public CFStoreListParser(StoreAdapter adapter) {
		this.adapter = adapter;
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(STORE_KEY)) {
			// Hands over the finished item and drops the reference; the next store start-tag
			// creates a new one.
			adapter.add(item);
			item = null;
		} else if (localName.equals(NAME_KEY)) {
			// Every field is set from trimmed text, so coordinates such as longitude and latitude
			// stay strings here.
			item.setName(mBuffer.toString().trim());
		} else if (localName.equals(SHORT_NAME_KEY)) {
			item.setShortName(mBuffer.toString().trim());
		} else if (localName.equals(ADDRESS_KEY)) {
			item.setAddress(mBuffer.toString().trim());
		} else if (localName.equals(OPEN_TIME_KEY)) {
			item.setOpenTime(mBuffer.toString().trim());
		} else if (localName.equals(TRAFFIC_GUIDE_KEY)) {
			item.setTrafficGuide(mBuffer.toString().trim());
		} else if (localName.equals(IMG_KEY)) {
			item.setImg(mBuffer.toString().trim());
		} else if (localName.equals(LON_KEY)) {
			item.setLongitude(mBuffer.toString().trim());
		} else if (localName.equals(LAT_KEY)) {
			item.setLatitude(mBuffer.toString().trim());
		} else if (localName.equals(VENDOR_ID_KEY)) {
			item.setVendorId(mBuffer.toString().trim());
		} else if (localName.equals(VENDOR_NAME_KEY)) {
			item.setVendorName(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(STORE_LIST_KEY)) {
			adapter.setCount(attributes.getValue(COUNT_ATTR));
		} else if (localName.equals(STORE_KEY)) {
			item = new StoreItem();
			// The id comes from an attribute, not a child element, so it is set here at the start
			// tag.
			item.setId(attributes.getValue(ID_ATTR));
		}

	}

}
