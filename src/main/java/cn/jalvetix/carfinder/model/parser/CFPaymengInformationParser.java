/*
 * Collects payment details from a SAX stream straight into a PaymentAdapter without building an
 * item. startElement empties a local text buffer and records in currentState which known element
 * opened; for channel it also passes the paymentChannel attribute to the adapter at once.
 * characters appends text to the buffer. endElement sends the buffered text to the adapter setter
 * that matches currentState. Unlike the other parsers, the text is passed on untrimmed.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.parser.adapter.PaymentAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @ClassName: CFPaymengInformationParser
 * @Description: 获取支付参数
 */
public class CFPaymengInformationParser extends
		DefaultBasicParser<PaymentAdapter> {

	final String CHANNEL_KEY = "channel";
	final String TOKEN_KEY = "token";
	final String TRADE_NO_KEY = "tradeNo";
	final String COUNT_TIME_KEY = "countTime";
	final String ORDER_STATUS_KEY = "orderStatus";
	final String YIDA_XML_DATA_KEY = "xml";

	final String PAYMENT_CHANNEL_ATTR = "paymentChannel";

	final int CHANNEL = 1;
	final int TOKEN = 2;
	final int TRADE_NO = 3;
	final int COUNT_TIME = 4;
	final int ORDER_STATUS = 5;
	final int YIDA_XML_DATA = 6;

	/**
	 * This private field hides the same-named field of the base class, so the methods here read
	 * and write only this buffer.
	 */
	private StringBuffer mBuffer;

	public CFPaymengInformationParser(PaymentAdapter adapter) {
		mBuffer = new StringBuffer();
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Emptying the buffer on every start tag leaves only the text read since the latest
		// opening element, e.g. for <token>abc</token> it holds "abc" when token ends.
		mBuffer.delete(0, mBuffer.length());

		if (localName.equals(CHANNEL_KEY)) {
			currentState = CHANNEL;
			adapter.setChannel(attributes.getValue(PAYMENT_CHANNEL_ATTR));
		} else if (localName.equals(TOKEN_KEY)) {
			currentState = TOKEN;
		} else if (localName.equals(TRADE_NO_KEY)) {
			currentState = TRADE_NO;
		} else if (localName.equals(COUNT_TIME_KEY)) {
			currentState = COUNT_TIME;
		} else if (localName.equals(ORDER_STATUS_KEY)) {
			currentState = ORDER_STATUS;
		} else if (localName.equals(YIDA_XML_DATA_KEY)) {
			currentState = YIDA_XML_DATA;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// CHANNEL has no case here, so a channel end tag falls to default and only the attribute
		// read at its start is kept.
		switch (currentState) {
		case TOKEN:
			adapter.setToken(mBuffer.toString());
			break;
		case TRADE_NO:
			adapter.setTradeNo(mBuffer.toString());
			break;
		case COUNT_TIME:
			adapter.setCountTime(mBuffer.toString());
			break;
		case ORDER_STATUS:
			adapter.setOrderStatus(mBuffer.toString());
			break;
		case YIDA_XML_DATA:
			adapter.setXmlMessage(mBuffer.toString());
			break;

		default:
			break;
		}
		super.endElement(uri, localName, qName);
	}
}
