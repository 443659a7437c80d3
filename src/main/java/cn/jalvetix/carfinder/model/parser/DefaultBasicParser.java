/*
 * Base SAX handler that fills a DefaultBasicAdapter with the reply envelope while subclasses read
 * their own elements. characters gathers text, startElement copies envelope attributes from every
 * element, and endElement records the error text.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.DefaultBasicAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects element text into mBuffer, cleared at every start and end tag, so subclasses read it
 * in endElement before calling super. The code, uid and version attributes of any element and
 * the text of message go into the adapter.
 */
public class DefaultBasicParser<T extends DefaultBasicAdapter> extends BasicParser {

	/**
	 * Set by subclass constructors; while it is null, startElement records no attributes.
	 */
	protected T adapter;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		mBuffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Cleared at every start tag too, so only an element with no child elements gives its full
		// text.
		mBuffer.setLength(0);
		if (adapter == null) {
			return;
		}
		// Checked on every element, so the last code, uid or version attribute in the document
		// wins.
		String code = attributes.getValue(CODE_ATTR);
		if (code != null) {
			adapter.setCode(code);
		}
		String uid = attributes.getValue(UID_ATTR);
		if (uid != null) {
			adapter.setUid(uid);
		}
		String version = attributes.getValue(VERSION_ATTR);
		if (version != null) {
			adapter.setVersion(version);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (ERROR_KEY.equals(localName) && adapter != null) {
			// Trimmed to drop the whitespace around the text.
			adapter.setErrorDescription(mBuffer.toString().trim());
		}
		// Cleared after subclasses have read it, which is why they read first and call super last.
		mBuffer.setLength(0);
	}
}
