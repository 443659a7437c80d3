/*
 * Reads the trimmed text of each uid element and passes it to the caller's UserAdapter through
 * setUid; other elements get no handling here beyond the parent's calls.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFUserRegisterParser extends DefaultBasicParser<UserAdapter> {
	final String UID = "uid";

	public CFUserRegisterParser(UserAdapter userAdapter) {
		adapter = userAdapter;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(UID)) {

		}

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(UID)) {
			// A later uid element would call setUid again with its own text.
			adapter.setUid(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}

}
