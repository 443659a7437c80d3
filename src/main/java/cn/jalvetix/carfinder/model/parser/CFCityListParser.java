/*
 * SAX handler that turns a city list document into CityItem objects handed to a CityAdapter.
 * startElement records the list's count attribute on the adapter and opens a new CityItem, with
 * its id attribute, for each city element. endElement copies the trimmed text of each child
 * element into that open item and passes the item to the adapter when the city closes. The item
 * field is the only state shared between the two callbacks.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.parser.adapter.CityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFCityListParser extends DefaultBasicParser<CityAdapter> {

	final String CITYLIST_KEY = "cityList";
	final String COUNT_ATTR = "count";
	final String CITY_KEY = "city";
	final String ID_ATTR = "id";

	final String NAME_KEY = "name";
	final String HOMESERVICE_KEY = "homeService";
	final String SPELL_KEY = "spell";
	final String LAT_KEY = "latitude";
	final String LON_KEY = "longitude";
	final String HOTINDEX_KEY = "hotIndex";
	/**
	 * The city currently open, set between a city start tag and its end tag and null otherwise, so
	 * name, spell and the other child elements must lie inside a city element.
	 */
	private CityItem item = null;

	public CFCityListParser(CityAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(CITYLIST_KEY)) {
			adapter.setCount(attributes.getValue(COUNT_ATTR));
		} else if (localName.equals(CITY_KEY)) {
			item = new CityItem();
			item.setId(attributes.getValue(ID_ATTR));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals(CITY_KEY)) {
			adapter.add(item);
			item = null;
		} else if (localName.equals(NAME_KEY)) {
			item.setName(mBuffer.toString().trim());
		} else if (localName.equals(SPELL_KEY)) {
			item.setSpell(mBuffer.toString().trim());
		} else if (localName.equals(HOMESERVICE_KEY)) {
			item.setHomeService(mBuffer.toString().trim());
		} else if (localName.equals(HOTINDEX_KEY)) {
			item.setHotIndex(mBuffer.toString().trim());
		} else if (localName.equals(LAT_KEY)) {
			item.setLatitude(mBuffer.toString().trim());
		} else if (localName.equals(LON_KEY)) {
			item.setLongitude(mBuffer.toString().trim());
		}
		// The base end handling runs only after this element's text has been read from mBuffer.
		super.endElement(uri, localName, qName);
	}
}
