/*
 * Reads an update reply through SAX: the trimmed text of the update element becomes the result,
 * and that of the message element becomes the error message. Both are returned as raw strings by
 * the getters, which give null when the element was absent.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFUserModifyParser extends DefaultBasicParser<UserAdapter> {
	final String UPDATE = "update";
	final String MESSAGE = "message";

	private String updateRes;
	private String errorMsg;

	public CFUserModifyParser() {
		// A new UserAdapter is made here since no adapter is passed in.
		adapter = new UserAdapter();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(UPDATE)) {

		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(UPDATE)) {
			updateRes = mBuffer.toString().trim();
		} else if (localName.equals(MESSAGE)) {
			errorMsg = mBuffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}

	public String getResult() {
		return updateRes;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
