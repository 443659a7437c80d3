/*
 * Reads a carModelList price response into CarItem objects for a CarModelAdapter, one for each
 * carModel tag, with its id attribute. The count attribute goes to the adapter. Each model's
 * minimum price, maximum price and offer count are set from trimmed child text, and the item is
 * added when carModel closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFCarModelPriceListParser extends DefaultBasicParser<CarModelAdapter> {
    
    final String CAR_MODE_LIST_KEY = "carModelList";
    final String COUNT_ATTR = "count";
    final String CAR_MODEL_KEY = "carModel";
    final String ID_ATTR = "id";
    final String MIN_PRICE_KEY = "minPrice";
    final String MAX_PRICE_KEY = "maxPrice";
    final String OFFER_NUM_KEY = "offerNum";
    
    /**
     * The current model. It is null outside a carModel element, so price tags are expected only
     * inside one.
     */
    CarItem item;
    
    public CFCarModelPriceListParser( CarModelAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.equals(CAR_MODE_LIST_KEY)) {
            adapter.setCount(attributes.getValue(COUNT_ATTR));
        } else if (localName.equals(CAR_MODEL_KEY)) {
            item = new CarItem();
            item.setId(attributes.getValue(ID_ATTR));
        }
    }
    
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(CAR_MODEL_KEY)) {
            adapter.add(item);
            item = null;
        }else if(localName.equals(MIN_PRICE_KEY)){
            // Commas are removed after trimming, so a price text of " 1,280 " is stored as "1280";
            // offerNum below is only trimmed.
            item.setMinPrice(mBuffer.toString().trim().replace(",", ""));
        }else if(localName.equals(MAX_PRICE_KEY)){
            item.setMaxPrice(mBuffer.toString().trim().replace(",", ""));
        }else if(localName.equals(OFFER_NUM_KEY)) {
            item.setOfferNum(mBuffer.toString().trim());
        }
        super.endElement(uri, localName, qName);
    }

}
