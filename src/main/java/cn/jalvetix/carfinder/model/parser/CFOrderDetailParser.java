/*
 * SAX handler that fills one OrderItem from an order detail document and hands it to an
 * OrderAdapter. Each text element is copied, trimmed, into the matching field of the item when its
 * end tag arrives. Each item element becomes an NVPair: its id attribute comes from startElement,
 * its name, value and note from child elements, and it is appended to the order's fees when the
 * item closes. The order goes to the adapter when the order element ends.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFOrderDetailParser extends DefaultBasicParser<OrderAdapter>{

	final String ORDER_KEY="order";
	final String ID_ATTR="id";
	final String CUST_NAME_KEY="custName";
	final String CELL_PHONE_KEY="cellPhone";
	
	final String EXT_ORDER_NO_KEY="extOrderNo";
	final String VENDOR_ID_KEY="vendorId";
	final String VENDOR_NAME_KEY="vendorName";
	final String VENDOR_PHONE_KEY="vendorPhone";

	final String RENT_TIME_KEY="rentTime";
	final String RENT_STORE_ID_KEY="rentStoreId";
	final String RENT_STORE_NAME_KEY="rentStoreName";
	final String RENT_CITY_ID_KEY="rentCityId";
	final String RENT_CITY_NAME_KEY="rentCityName";

	final String RETURN_TIME_KEY="returnTime";
	final String RETURN_STORE_ID_KEY="returnStoreId";
	final String RETURN_STORE_NAME_KEY="returnStoreName";
	final String RETURN_CITY_ID_KEY="returnCityId";
	final String RETURN_CITY_NAME_KEY="returnCityName";

	final String MODEL_ID_KEY="modelId";
	final String MODEL_NAME_KEY="modelName";
	final String COACH_COUNT_KEY="coachCount";
	final String DELIVERY_CAPACITY_KEY="deliveryCapacity";
	final String OIL_VOLUME_KEY="oilVolume";
	final String GEAR_KEY="gear";
	final String SEATING_KEY="seating";
	final String LIMIT_MILE_AGE_KEY="limitMileage";
	final String PREAUTH_FEE_KEY="preAuthFee";
	final String REFUND_KEY="refund";
	final String PAY_METHOD_KEY="payMethod";

	final String STATUS_KEY="status";
	final String BOOK_TIME_KEY="bookTime";
	final String ORDER_FEE_KEY="orderFee";

	final String ITEM_KEY="item";
	final String NAME_KEY="name";
	final String VALUE_KEY="value";
	final String NOTE_KEY="note";

	final String PAY_STATUS="payStatus";

	/**
	 * Created once with the parser and never replaced; an order start tag only sets its id, so
	 * each order element in one parse updates and re-adds this same object.
	 */
	OrderItem item=new OrderItem();

	/**
	 * Fee entry being built between an item start tag and its end tag; it is null otherwise, so
	 * name, value and note elements are only valid inside an item.
	 */
	NVPair pair;

	public CFOrderDetailParser(OrderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Ids arrive as attributes, so they are taken at the start tag; every other field is
		// element text and waits for endElement, where it is read from the inherited mBuffer.
		if (localName.equals(ORDER_KEY)) {
			item.setId(attributes.getValue(ID_ATTR));
		}else if ( localName.equals(ITEM_KEY)) {
			pair = new NVPair();
			pair.setId(attributes.getValue(ID_ATTR));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Tags are matched on localName alone and the first matching branch wins, so each tag name
		// maps to exactly one field.
		if ( localName.equals(ORDER_KEY)) {
			adapter.add(item);
		}else if(localName.equals(CUST_NAME_KEY)){
			item.setCustName(mBuffer.toString().trim());
		}else if(localName.equals(CELL_PHONE_KEY)){
			item.setCellPhone(mBuffer.toString().trim());
		}else if(localName.equals(EXT_ORDER_NO_KEY)){
			item.setExtOrderNo(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_ID_KEY)){
			item.setVendorId(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_NAME_KEY)){
			item.setVendorName(mBuffer.toString().trim());
		}else if(localName.equals(VENDOR_PHONE_KEY)){
			item.setVendorPhone(mBuffer.toString().trim());
		}else if(localName.equals(RENT_TIME_KEY)){
			item.setRentTime(mBuffer.toString().trim());
		}else if(localName.equals(RENT_STORE_ID_KEY)){
			item.setRentStoreId(mBuffer.toString().trim());
		}else if(localName.equals(RENT_STORE_NAME_KEY)){
			item.setRentStoreName(mBuffer.toString().trim());
		}else if(localName.equals(RENT_CITY_ID_KEY)){
			item.setRentCityId(mBuffer.toString().trim());
		}else if(localName.equals(RENT_CITY_NAME_KEY)){
			item.setRentCityName(mBuffer.toString().trim());
		}else if(localName.equals(RETURN_TIME_KEY)){
			item.setReturnTime(mBuffer.toString().trim());
		}else if(localName.equals(RETURN_STORE_ID_KEY)){
			item.setReturnStoreId(mBuffer.toString().trim());
		}else if(localName.equals(RETURN_STORE_NAME_KEY)){
			item.setReturnStoreName(mBuffer.toString().trim());
		}else if(localName.equals(RETURN_CITY_ID_KEY)){
			item.setReturnCityId(mBuffer.toString().trim());
		}else if(localName.equals(RETURN_CITY_NAME_KEY)){
			item.setReturnCityName(mBuffer.toString().trim());
		}else if(localName.equals(MODEL_ID_KEY)){
			item.setModelId(mBuffer.toString().trim());
		}else if(localName.equals(MODEL_NAME_KEY)){
			item.setModelName(mBuffer.toString().trim());
		}else if(localName.equals(COACH_COUNT_KEY)){
			item.setCoachCount(mBuffer.toString().trim());
		}else if(localName.equals(DELIVERY_CAPACITY_KEY)){
			item.setDeliveryCapacity(mBuffer.toString().trim());
		}else if(localName.equals(OIL_VOLUME_KEY)){
			item.setOilVolume(mBuffer.toString().trim());
		}else if(localName.equals(GEAR_KEY)){
			item.setGear(mBuffer.toString().trim());
		}else if(localName.equals(SEATING_KEY)){
			item.setSeating(mBuffer.toString().trim());
		}else if(localName.equals(LIMIT_MILE_AGE_KEY)){
			item.setLimitMileage(mBuffer.toString().trim());
		}else if(localName.equals(PREAUTH_FEE_KEY)){
			item.setPreAuthFee(mBuffer.toString().trim());
		}else if(localName.equals(REFUND_KEY)){
			item.setRefund(mBuffer.toString().trim());
		}else if(localName.equals(PAY_METHOD_KEY)){
			item.setPayMethod(mBuffer.toString().trim());
		}else if(localName.equals(STATUS_KEY)){
			item.setStatus(mBuffer.toString().trim());
		}else if(localName.equals(PAY_STATUS)){
			item.setPayStatus(mBuffer.toString().trim());
		}else if(localName.equals(BOOK_TIME_KEY)){
			item.setBookTime(mBuffer.toString().trim());
		}else if(localName.equals(ITEM_KEY)){
			// Closing an item attaches the finished pair to the order and clears the field, so the
			// next item start tag begins a fresh pair.
			item.addOrderFee(pair);
			pair = null;
		}else if(localName.equals(NAME_KEY)){
			// The name, value and note tags always refer to the fee pair; no order field uses
			// these tag names.
			pair.setName(mBuffer.toString().trim());
		}else if(localName.equals(VALUE_KEY)){
			pair.setValue(mBuffer.toString().trim());
		}else if(localName.equals(NOTE_KEY)){
			pair.setNote(mBuffer.toString().trim());
		}
		// The base end handling runs only after this element's text has been read from mBuffer.
		super.endElement(uri, localName, qName);
	}
}
