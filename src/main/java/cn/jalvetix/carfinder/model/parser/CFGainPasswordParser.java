/*
 * SAX handler for the reply to a password request: it keeps the trimmed text of the gain and
 * message elements so callers can ask whether the request succeeded and read any message.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFGainPasswordParser extends DefaultBasicParser<UserAdapter> {

	final String GAIN = "gain";
	final String MESSAGE = "message";

	private String updateRes;
	private String errorMsg;

	public CFGainPasswordParser() {
		this.adapter = new UserAdapter();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(GAIN)) {

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(GAIN)) {
			updateRes = mBuffer.toString().trim();
		} else if (localName.equals(MESSAGE)) {
			errorMsg = mBuffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * True only when the gain text is exactly Y; before any gain element is parsed updateRes is
	 * null, which gives false, and a value such as y or N also gives false.
	 */
	public boolean isGainSuccess() {
		if (updateRes == null) {
			return false;
		}
		return updateRes.equals("Y");
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
