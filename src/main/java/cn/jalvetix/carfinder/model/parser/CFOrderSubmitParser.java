/*
 * SAX handler for the reply to an order submission. It builds one OrderItem from the order
 * element's id attribute and from its extOrderNo, vendor and payMethod children, then passes the
 * item to an OrderDetailAdapter when the order element closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.parser.adapter.OrderDetailAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFOrderSubmitParser extends DefaultBasicParser<OrderDetailAdapter>{

	final String ORDER_KEY="order";
	final String ID_ATTR="id";
	
	final String EXT_ORDER_NO_KEY="extOrderNo";
	final String VENDOR_ID_KEY="vendorId";
	final String VENDOR_NAME_KEY="vendorName";
	final String VENDOR_PHONE_KEY="vendorPhone";
	final String PAY_METHOD_KEY="payMethod";

	OrderItem order;

	public CFOrderSubmitParser(OrderDetailAdapter adapter) {
		this.adapter=adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The order is created here before the base startElement runs; the child branches in
		// endElement are only valid once an order start tag has set this field.
		if (localName.equals(ORDER_KEY)) {
			order = new OrderItem();
			order.setId(attributes.getValue(ID_ATTR));
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ( localName.equals(ORDER_KEY)) {
			adapter.setOrder(order);
		}else if(localName.equals(EXT_ORDER_NO_KEY)){
			order.setExtOrderNo(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_ID_KEY)){
			order.setVendorId(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_NAME_KEY)){
			order.setVendorName(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_PHONE_KEY)){
			order.setVendorPhone(mBuffer.toString().trim());
		}else if(localName.equals(PAY_METHOD_KEY)){
			order.setPayMethod(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
	
}
