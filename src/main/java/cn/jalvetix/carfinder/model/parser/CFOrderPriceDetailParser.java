/*
 * SAX handler that reads an order detail document into one OrderItem for an OrderDetailAdapter,
 * covering store, city and model ids, limitMileage, preAuthFee, refund and a fee list. An
 * orderDetail start tag creates the item, and its end tag hands the item to the adapter. An
 * orderFee start tag creates a new list; each item element inside it adds an NVPair with an id,
 * name and value, and the list is set on the order when orderFee closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.parser.adapter.OrderDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/***
 * @describe : 查询订单预解析
 */
public class CFOrderPriceDetailParser extends DefaultBasicParser<OrderDetailAdapter> {

	final String ORDER_DETAIL_KEY="orderDetail";
	
	final String RENT_STORE_ID_KEY="rentStoreId";
	final String RENT_CITY_ID_KEY="rentCityId";
	final String RETURN_STORE_ID_KEY="returnStoreId";
	final String RETURN_CITY_ID_KEY="returnCityId";
	final String MODEL_ID_KEY="modelId";
	final String LIMIT_MILE_AGE_KEY="limitMileage";
	final String PREAUTH_FEE_KEY="preAuthFee";
	final String REFUND_KEY="refund";
	final String ORDER_FEE_KEY="orderFee";
	
	final String ITEM_KEY="item";
	final String NAME_KEY="name";
	final String VALUE_KEY="value";
	final String ID_ATTR="id";
	
	
	OrderItem item;
	NVPair pair;
	/**
	 * Fee list being filled; item elements must lie inside orderFee, since the list only exists
	 * after that start tag.
	 */
	List<NVPair> orderFee;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(ORDER_DETAIL_KEY)) {
			item = new OrderItem();
		}else if(localName.equals(ORDER_FEE_KEY)){
			orderFee = new ArrayList<NVPair>();
		}else if ( localName.equals(ITEM_KEY)) {
			pair = new NVPair();
			pair.setId(attributes.getValue(ID_ATTR));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(ORDER_DETAIL_KEY)) {
			// The order is passed on only at its end tag, after all nested fields and the fee list
			// have been set.
			adapter.setOrder(item);
		}else if(localName.equals(RENT_STORE_ID_KEY)){
			item.setRentStoreId(mBuffer.toString().trim());
		}else if(localName.equals(RENT_CITY_ID_KEY)){
			item.setRentCityId(mBuffer.toString().trim());
		}else if(localName.equals(RETURN_STORE_ID_KEY)){
			item.setReturnStoreId(mBuffer.toString().trim());
		}else if(localName.equals(RETURN_CITY_ID_KEY)){
			item.setReturnCityId(mBuffer.toString().trim());
		}else if(localName.equals(MODEL_ID_KEY)){
			item.setModelId(mBuffer.toString().trim());
		}else if(localName.equals(LIMIT_MILE_AGE_KEY)){
			item.setLimitMileage(mBuffer.toString().trim());
		}else if(localName.equals(PREAUTH_FEE_KEY)){
			item.setPreAuthFee(mBuffer.toString().trim());
		}else if(localName.equals(REFUND_KEY)){
			item.setRefund(mBuffer.toString().trim());
		}else if(localName.equals(ORDER_FEE_KEY)){
			// The order receives the same list object that the item branch appends to, so entries
			// added before this point are already in it.
			item.setOrderFee(orderFee);
		}else if(localName.equals(ITEM_KEY)){
			orderFee.add(pair);
			pair = null;
		}else if(localName.equals(NAME_KEY)){
			pair.setName(mBuffer.toString().trim());
		}else if(localName.equals(VALUE_KEY)){
			pair.setValue(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
}
