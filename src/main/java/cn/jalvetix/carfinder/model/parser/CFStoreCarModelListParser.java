/*
 * Collects a list of PriceItems from a SAX stream into an adapter supplied by the caller. The list
 * element's count attribute is passed to the adapter as a raw string, and its storeId attribute is
 * kept in a field. Each storeCarModel start creates a PriceItem, and each recognised child end-tag
 * copies its trimmed text into one field. The model's end-tag adds the item to the adapter and
 * clears the reference. All values, including prices, fees and the inventory flag, stay strings;
 * no conversion happens here.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFStoreCarModelListParser extends
        DefaultBasicParser<PriceAdapter> {
    final String STORE_CAR_MODEL_LIST = "storeCarModelList";
    final String COUNT_ATTR = "count";
    final String STORE_ID_ATTR = "storeId";

    final String STORE_CAR_MODEL_KEY = "storeCarModel";

    final String MODEL_ID_KEY = "modelId";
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

    PriceItem item;
    String storeId;

    /**
     * The adapter is the caller's own object, so parsed items accumulate in what the caller
     * already holds.
     */
    public CFStoreCarModelListParser(PriceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(STORE_CAR_MODEL_LIST)) {
            // Attributes.getValue returns null when count or storeId is absent, and that null is
            // passed on unchanged.
            adapter.setCount(attributes.getValue(COUNT_ATTR));
            storeId = attributes.getValue(STORE_ID_ATTR);
        } else if (localName.equals(STORE_CAR_MODEL_KEY)) {
            this.item = new PriceItem();
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(STORE_CAR_MODEL_KEY)) {
            adapter.add(item);
            // Clearing item means a field element outside a storeCarModel meets a null item rather
            // than writing into the previous model.
            item = null;
        } else if (localName.equals(MODEL_ID_KEY)) {
            // Child elements are matched by local name only, regardless of depth, so a modelId
            // anywhere inside the model fills this field.
            item.setModelId(mBuffer.toString().trim());
        } else if (localName.equals(LIMIT_MILE_AGE_KEY)) {
            item.setLimitMileage(mBuffer.toString().trim());
        } else if (localName.equals(OVER_MILE_FEE_PER_MILE_KEY)) {
            item.setOverMileFeePerMile(mBuffer.toString().trim());
        } else if (localName.equals(OVER_TIME_FEE_PER_HOUR_KEY)) {
            item.setOverTimeFeePerHour(mBuffer.toString().trim());
        } else if (localName.equals(MIN_PRICE_KEY)) {
            item.setMinPrice(mBuffer.toString().trim());
        } else if (localName.equals(MAX_PRICE_KEY)) {
            item.setMaxPrice(mBuffer.toString().trim());
        } else if (localName.equals(PRE_AUTH_FEE_KEY)) {
            item.setPreAuthFee(mBuffer.toString().trim());
        } else if (localName.equals(SERVICE_FEE_KEY)) {
            item.setServiceFee(mBuffer.toString().trim());
        } else if (localName.equals(INSURANCE_FEE_PER_DAY_KEY)) {
            item.setInsuranceFeePerDay(mBuffer.toString().trim());
        } else if (localName.equals(HAS_INVENTORY_KEY)) {
            item.setHasInventory(mBuffer.toString().trim());
        } else if (localName.equals(REFUND_KEY)) {
            item.setRefund(mBuffer.toString().trim());
        }
        super.endElement(uri, localName, qName);
    }
}
