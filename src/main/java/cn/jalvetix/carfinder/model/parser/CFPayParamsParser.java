/*
 * Parses a SAX stream for payment arguments into a PayItem that the constructor creates up front.
 * An arguments start tag creates a PaymentArguments and takes its channel id from the
 * paymentChannel attribute. The token and tradeNo end tags copy their trimmed text into it. The
 * arguments end tag attaches it to the item and passes the item to the adapter.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.PayItem;
import cn.jalvetix.carfinder.model.parser.adapter.PayAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the payment arguments reply: one arguments element whose token and tradeNo children fill a
 * PaymentArguments. The item is built here and handed to the adapter when arguments ends.
 */
public class CFPayParamsParser extends DefaultBasicParser<PayAdapter> {

	final String ARGUMENTS = "arguments";
	final String PAYMENT_CHANNEL_ATTR = "paymentChannel";
	final String TOKEN = "token";
	final String TRADE_NO = "tradeNo";

	PayItem item;
	PayItem.PaymentArguments arguments;

	public CFPayParamsParser(PayAdapter adapter) {
		this.adapter = adapter;
		item = new PayItem();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(ARGUMENTS)) {
			arguments = new PayItem.PaymentArguments();
			arguments.setPaymentChannelId(attributes
					.getValue(PAYMENT_CHANNEL_ATTR));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(ARGUMENTS)) {
			item.addPaymentArguments(arguments);
			adapter.add(item);
			// Clearing the field after the hand-off means this parser no longer refers to the item
			// once the adapter has it.
			item = null;
		} else if (localName.equals(TOKEN)) {
			// The token and tradeNo branches write to the PaymentArguments opened by an enclosing
			// arguments element, so they must appear inside one.
			arguments.setToken(mBuffer.toString().trim());
		} else if (localName.equals(TRADE_NO)) {
			arguments.setTradeNo(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}

}
