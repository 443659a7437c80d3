/*
 * Parses the reply to a feedback or cooperation submit into its own UserAdapter. The text of a
 * feedback element is kept in result, and isFeedBackSuccess prefers it over the envelope code.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;

import org.xml.sax.SAXException;

/**
 * Reads the result of a feedback or cooperation submit, and creates its own UserAdapter.
 */
public class CFFeedBackParser extends DefaultBasicParser<UserAdapter> {

	/**
	 * The element whose trimmed text becomes result.
	 */
	final String FEEDBACK = "feedback";

	private String result;

	public CFFeedBackParser() {
		this.adapter = new UserAdapter();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(FEEDBACK)) {
			// Read before super.endElement, which clears the buffer.
			result = mBuffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * True for a feedback element with the text Y, or without one for code 0.
	 */
	public boolean isFeedBackSuccess() {
		// For example a feedback text "N" gives false even when the code is "0".
		return result != null ? "Y".equals(result) : "0".equals(adapter.getCode());
	}
}
