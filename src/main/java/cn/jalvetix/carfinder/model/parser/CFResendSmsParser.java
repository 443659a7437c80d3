/*
 * Reads a reply with SAX callbacks: at the end of a gain element its trimmed text is kept as the
 * result, and at the end of a message element it is kept as the message. The getters expose both
 * values after parsing, and the adapter is a fresh UserAdapter made in the constructor.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFResendSmsParser extends DefaultBasicParser<UserAdapter> {
    final String GAIN = "gain";
    final String MESSAGE = "message";

    private String resendRes;
    private String message;

    public CFResendSmsParser() {
        adapter = new UserAdapter();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(GAIN)) {

        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(GAIN)) {
            resendRes = mBuffer.toString().trim();
        } else if (localName.equals(MESSAGE)) {
            message = mBuffer.toString().trim();
        }
        // Both values are taken from mBuffer before the parent's endElement runs.
        super.endElement(uri, localName, qName);
    }

    public String getResendResult() {
        return resendRes;
    }

    /**
     * Compares the trimmed gain text with exactly "Y", case-sensitive: " Y " becomes "Y" and gives
     * true, while "y" or no gain element at all (null) gives false.
     */
    public boolean isResendSuccess() {
        return "Y".equals(resendRes);
    }

    public String getMessage() {
        return message;
    }

}
