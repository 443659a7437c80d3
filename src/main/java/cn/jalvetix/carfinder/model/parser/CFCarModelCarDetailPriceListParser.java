/*
 * Parses a storeCarModelList response into PriceItem objects for a PriceAdapter, one for each
 * storeCarModel element. The list's count attribute goes to the adapter first. Each storeCarModel
 * starts a new item, and its store, mileage, fee, price, inventory, refund and modelId fields are
 * set from trimmed child text as those tags close. Nested item elements become NVPair entries:
 * each pair is created with its id attribute, takes its name from a name child, and joins the
 * current PriceItem's other prices when its value child closes. The finished PriceItem goes to the
 * adapter when storeCarModel ends.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFCarModelCarDetailPriceListParser extends DefaultBasicParser<PriceAdapter> {
    /**
     * PriceItem for the open storeCarModel; it is null between models.
     */
    PriceItem item;
    String modelId;
    final String STORE_CAR_MODEL_LIST_KEY = "storeCarModelList";
    final String COUNT_ATTR = "count";
    final String MODEL_ID = "modelId";
    final String STORE_CAR_MODEL_KEY = "storeCarModel";
    final String STORE_ID_KEY = "storeId";
    final String LIMIT_MILE_AGE_KEY = "limitMileage";
    final String OVER_MILE_FEE_PER_MILE_KEY = "overMileFeePerMile";
    final String OVER_TIME_FEE_PER_HOUR_KEY = "overTimeFeePerHour";
    final String MIN_PRICE_KEY = "minPrice";
    final String MAX_PRICE_KEY = "maxPrice";
    final String PRE_AUTH_FEE_KEY = "preAuthFee";
    final String SERVICE_FEE_KEY = "serviceFee";
    final String INSURANCE_FEE_PER_DAY_KEY = "insuranceFeePerDay";
    final String HAS_INVENTORY_KEY = "hasInventory";
    final String REFUND_KEY = "refund";
    
    final String OTHER_RENT_PRICE_ITEM = "item";
    final String OTHER_RENT_PRICE_ITEM_ID = "id";
    final String OTHER_RENT_PRICE_ITEM_NAME = "name";
    final String OTHER_RENT_PRICE_ITEM_VALUE = "value";
    
    /**
     * The pair for the current item element. Later name and value tags write to it until the next
     * item start replaces it.
     */
    NVPair mNVPair;
    public CFCarModelCarDetailPriceListParser(PriceAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(localName.equals(STORE_CAR_MODEL_LIST_KEY)){
            adapter.setCount(attributes.getValue(COUNT_ATTR));
        }else if(localName.equals(STORE_CAR_MODEL_KEY)){
            item = new PriceItem();
        }else if(localName.equals(OTHER_RENT_PRICE_ITEM)){
            mNVPair = new NVPair();
            mNVPair.setId(attributes.getValue(OTHER_RENT_PRICE_ITEM_ID));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Handing over on close means every nested field and price pair has already been applied.
        if(localName.equals(STORE_CAR_MODEL_KEY)){
            adapter.add(item);
            item = null;
        }else if(localName.equals(STORE_ID_KEY)){
            item.setStoreId(mBuffer.toString().trim());
        }else if(localName.equals(LIMIT_MILE_AGE_KEY)){
            item.setLimitMileage(mBuffer.toString().trim());
        }else if(localName.equals(OVER_MILE_FEE_PER_MILE_KEY)){
            item.setOverMileFeePerMile(mBuffer.toString().trim());
        }else if(localName.equals(OVER_TIME_FEE_PER_HOUR_KEY)){
            item.setOverTimeFeePerHour(mBuffer.toString().trim());
        }else if(localName.equals(MIN_PRICE_KEY)){
            item.setMinPrice(mBuffer.toString().trim());
        }else if(localName.equals(MAX_PRICE_KEY)){
            item.setMaxPrice(mBuffer.toString().trim());
        }else if (localName.equals(PRE_AUTH_FEE_KEY)) {
            item.setPreAuthFee(mBuffer.toString().trim());
        }else if (localName.equals(SERVICE_FEE_KEY)) {
            item.setServiceFee(mBuffer.toString().trim());
        }else if(localName.equals(INSURANCE_FEE_PER_DAY_KEY)){
            item.setInsuranceFeePerDay(mBuffer.toString().trim());
        }else if(localName.equals(HAS_INVENTORY_KEY)){
            item.setHasInventory(mBuffer.toString().trim());
        }else if(localName.equals(REFUND_KEY)){
            item.setRefund(mBuffer.toString().trim());
        }else if(localName.equals(MODEL_ID)){
            item.setModelId(mBuffer.toString().trim());
        }
        else if(localName.equals(OTHER_RENT_PRICE_ITEM_NAME)){
            mNVPair.setName(mBuffer.toString().trim());
        }else if(localName.equals(OTHER_RENT_PRICE_ITEM_VALUE)){
            mNVPair.setValue(mBuffer.toString().trim());
            item.addOtherPrice(mNVPair);
        }
        super.endElement(uri, localName, qName);
    }
}
