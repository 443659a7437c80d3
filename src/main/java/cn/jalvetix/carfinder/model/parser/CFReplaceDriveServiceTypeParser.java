/*
 * SAX handler that turns a service type list reply into ReplaceDriveServiceTypeItem objects in the
 * caller's adapter. startElement records the list's count and opens an item per serviceType with
 * its id attribute; endElement names the open item and adds it when its element closes. The shared
 * item field links the two callbacks.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.ReplaceDriveServiceTypeItem;
import cn.jalvetix.carfinder.model.parser.adapter.ItemAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills the adapter with one item per serviceType element, in the reply's order.
 */
public class CFReplaceDriveServiceTypeParser extends DefaultBasicParser<ItemAdapter<ReplaceDriveServiceTypeItem>> {

	final String SERVICE_TYPE_LIST = "serviceTypeList";
	final String SERVICE_TYPE = "serviceType";
	final String COUNT_ATTR = "count";
	final String ID_ATTR = "id";
	final String NAME = "name";

	private ReplaceDriveServiceTypeItem item;

	/**
	 * The caller's adapter is filled in place, so the caller reads the results from its own
	 * reference.
	 */
	public CFReplaceDriveServiceTypeParser(ItemAdapter<ReplaceDriveServiceTypeItem> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Runs first, so the buffer is cleared and code, uid and version are captured before this
		// class reads anything.
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(SERVICE_TYPE_LIST)) {
			// Stored as given; a list without a count attribute sets null.
			adapter.setCount(attributes.getValue(COUNT_ATTR));
		} else if (localName.equals(SERVICE_TYPE)) {
			// A serviceType without an id attribute gets a null id.
			item = new ReplaceDriveServiceTypeItem();
			item.setId(attributes.getValue(ID_ATTR));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A name element counts only while a serviceType is open; others are ignored.
		if (localName.equals(NAME) && item != null) {
			// Read before super.endElement clears the buffer.
			item.setName(mBuffer.toString().trim());
		} else if (localName.equals(SERVICE_TYPE) && item != null) {
			// Added when the element closes, so items keep the reply's order; clearing item makes
			// later name elements outside a serviceType ignored.
			adapter.add(item);
			item = null;
		}
		super.endElement(uri, localName, qName);
	}
}
