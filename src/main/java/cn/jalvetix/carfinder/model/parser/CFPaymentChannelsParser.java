/*
 * Builds one PayItem that lists payment channels from a SAX stream. A paymentChannels start tag
 * opens a new item, and each paymentChannel opens a PaymentChannel with its id attribute. A
 * priority end tag stores its trimmed text, the channel's end tag adds the channel to the item,
 * and the paymentChannels end tag passes the item to the adapter.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.PayItem;
import cn.jalvetix.carfinder.model.parser.adapter.PayAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFPaymentChannelsParser extends DefaultBasicParser<PayAdapter> {

	final String PAYMENT_CHANNELS = "paymentChannels";
	final String PAYMENT_CHANNEL = "paymentChannel";
	final String ID_ATTR = "id";
	final String PRIORITY = "priority";

	PayItem item;
	PayItem.PaymentChannel pc;

	public CFPaymentChannelsParser(PayAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(PAYMENT_CHANNELS)) {
			item = new PayItem();
		} else if (localName.equals(PAYMENT_CHANNEL)) {
			pc = new PayItem.PaymentChannel();
			pc.id = attributes.getValue(ID_ATTR);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(PAYMENT_CHANNELS)) {
			adapter.add(item);
			item = null;
		} else if (localName.equals(PRIORITY)) {
			// priority must be nested in a paymentChannel, because it writes to the channel opened
			// there.
			pc.priority = mBuffer.toString().trim();
		} else if (localName.equals(PAYMENT_CHANNEL)) {
			item.addPaymentChannel(pc);
			pc = null;
		}
		super.endElement(uri, localName, qName);
	}

}
