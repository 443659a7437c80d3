/*
 * Reads an orderDetail response into an OrderItem for the OrderAdapter given at construction. The
 * orderDetail tag starts the item, and its store, city, model, mileage, pre-authorisation fee and
 * refund children are copied from trimmed text. Each nested item element becomes an NVPair that
 * collects a name and a value and is added to the order's fee list when it closes. The OrderItem
 * goes to the adapter when orderDetail ends.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFCarModelFeeInfoParser extends DefaultBasicParser<OrderAdapter>{

    final String ORDER_DETAIL = "orderDetail";
    final String RENT_STORE_ID = "rentStoreId";
    final String RENT_CITY_ID = "rentCityId";
    final String RETURN_STORE_ID = "returnStoreId";
    final String RETURN_CITY = "returnCityId";
    final String MODEL_ID = "modelId";
    final String LIMIT_MILEAGE = "limitMileage";
    final String PRE_AUTH_FEE = "preAuthFee";
    final String REFUND = "refund";
    final String ORDER_FEE = "orderFee";
    
    final String PRICE_ITEM = "item";
    final String PRICE_ITEM_NAME = "name";
    final String PRICE_ITEM_VALUE = "value";
    
    OrderItem item;
    /**
     * The fee pair being built. An item start tag sets it and it is cleared once added, so name
     * and value tags are expected inside an item.
     */
    NVPair mNVPair;
    public CFCarModelFeeInfoParser(OrderAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(localName.equals(ORDER_DETAIL)){
            item = new OrderItem();
        }else if(localName.equals(PRICE_ITEM)){
            mNVPair = new NVPair();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The order is handed over only when its tag closes, after every field and fee pair is
        // set.
        if(localName.equals(ORDER_DETAIL)){
            adapter.add(item);
            item = null;
        }else if(localName.equals(RENT_STORE_ID)){
            item.setRentStoreId(mBuffer.toString().trim());
        }else if(localName.equals(RENT_CITY_ID)){
            item.setRentCityId(mBuffer.toString().trim());
        }else if(localName.equals(RETURN_STORE_ID)){
            item.setReturnStoreId(mBuffer.toString().trim());
        }else if(localName.equals(RETURN_CITY)){
            item.setReturnCityId(mBuffer.toString().trim());
        }else if(localName.equals(MODEL_ID)){
            item.setModelId(mBuffer.toString().trim());
        }else if(localName.equals(LIMIT_MILEAGE)){
            item.setLimitMileage(mBuffer.toString().trim());
        }else if(localName.equals(PRE_AUTH_FEE)){
            item.setPreAuthFee(mBuffer.toString().trim());
        }else if(localName.equals(REFUND)){
            item.setRefund(mBuffer.toString().trim());
        }else if(localName.equals(PRICE_ITEM)){
            // Adding on the pair's end tag means both name and value have been read, in whichever
            // order they came.
            item.addOrderFee(mNVPair);
            mNVPair = null;
        }else if(localName.equals(PRICE_ITEM_NAME)){
            mNVPair.setName(mBuffer.toString().trim());
        }else if(localName.equals(PRICE_ITEM_VALUE)){
            mNVPair.setValue(mBuffer.toString().trim());
        }
        super.endElement(uri, localName, qName);
    }

}
