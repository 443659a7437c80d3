/*
 * SAX handler that builds a list of OrderItem summaries from an order list document and passes
 * each one to an OrderAdapter. startElement stores the list's count attribute on the adapter and
 * opens a fresh OrderItem, with its id attribute, for every order element. endElement copies each
 * child element's trimmed text into that item and adds the item to the adapter when the order
 * closes. Some fields are set through setters and others by assigning public fields of OrderItem
 * directly.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFOrderListParser extends DefaultBasicParser<OrderAdapter>{

	final String ORDER_LIST_KEY="orderList";
	final String COUNT_ATTR="count";
	final String ORDER_KEY="order";
	final String ID_ATTR="id";
	
	final String EXT_ORDER_NO_KEY="extOrderNo";
	final String VENDOR_ID_KEY="vendorId";
	final String VENDOR_NAME_KEY="vendorName";
	
	final String RENT_STORE_NAME_KEY="rentStoreName";
	final String ISVALID = "isValid";
	final String RENTSTORESHORTNAME = "rentStoreShortName";
	final String CARMODELNAME = "carModelName";
	final String DRIVE_TYPE = "driveType";
	final String PRODUCTID = "productId";
	final String PRODUCTNAME = "productName";
	final String STORELNG = "storeLng";
	final String STORELAT = "storeLat";
	final String RENTTIME = "rentTime";
	final String RETURNTIME = "returnTime";
	final String BOOK_TIME_KEY="bookTime";
	final String STATUS_KEY="status";
	final String PAYSTATUS = "payStatus";
	final String TOTAL_AMOUNT_KEY = "totalAmount"; 

	
	/**
	 * The order currently open; it is null before the first order and after each one closes, so
	 * child elements must appear inside an order element.
	 */
	OrderItem item;
	
	public CFOrderListParser(OrderAdapter adapter) {
		this.adapter=adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(ORDER_LIST_KEY)) {
			// The count is passed on as the raw attribute string; if the attribute is absent,
			// getValue returns null and that null is what the adapter receives.
			adapter.setCount(attributes.getValue(COUNT_ATTR));
		} else if ( localName.equals(ORDER_KEY)) {
			item = new OrderItem();
			item.setId(attributes.getValue(ID_ATTR));
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Adding the item on its closing tag means an order reaches the adapter only after all its
		// children have been read; clearing the field then keeps one order's data out of the next.
		if ( localName.equals(ORDER_KEY)) {
			adapter.add(item);
			item=null;
		}else if(localName.equals(EXT_ORDER_NO_KEY)){
			item.setExtOrderNo(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_ID_KEY)){
			item.setVendorId(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_NAME_KEY)){
			item.setVendorName(mBuffer.toString().trim());
		}else if(localName.equals(RENT_STORE_NAME_KEY)){
			item.setRentStoreName(mBuffer.toString().trim());
		}else if(localName.equals(ISVALID)){
			item.isValid = mBuffer.toString().trim();
		}else if(localName.equals(RENTSTORESHORTNAME)){
			item.rentStoreShortName = mBuffer.toString().trim();
		}else if(localName.equals(CARMODELNAME)){
			item.carModelName = mBuffer.toString().trim();
		}else if(localName.equals(PRODUCTID)){
			item.productId = mBuffer.toString().trim();
		}else if(localName.equals(PRODUCTNAME)){
			item.productName = mBuffer.toString().trim();
		}else if(localName.equals(STORELNG)){
			item.storeLng = mBuffer.toString().trim();
		}else if(localName.equals(STORELAT)){
			item.storeLat = mBuffer.toString().trim();
		}else if(localName.equals(RENTTIME)){
			item.setRentTime(mBuffer.toString().trim());
		}else if(localName.equals(RETURNTIME)){
			item.setReturnTime(mBuffer.toString().trim());
		}else if(localName.equals(PAYSTATUS)){
			item.setPayStatus(mBuffer.toString().trim());
		}else if(localName.equals(BOOK_TIME_KEY)){
			item.setBookTime(mBuffer.toString().trim());
		}else if(localName.equals(STATUS_KEY)){
			item.setStatus(mBuffer.toString().trim());
		}else if(localName.equals(TOTAL_AMOUNT_KEY)){
			item.setTotalAmount(mBuffer.toString().trim());
		}else if(localName.equals(DRIVE_TYPE)){
			item.setDriveType(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
}
