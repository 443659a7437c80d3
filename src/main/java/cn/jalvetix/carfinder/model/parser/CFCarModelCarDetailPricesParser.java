/*
 * Parses a storeCarModel price detail into PriceItem objects for a PriceAdapter. It tracks which
 * section is open, because sections share tag names. mCurrentElement names the open section:
 * rentPrice, otherPrice or valueAddedServices. Item, name, value and note tags build NVPair
 * entries, and addNVPair files them as rent or other prices. Service tags build ServiceItem
 * objects that are attached to the current PriceItem. The PriceItem goes to the adapter when
 * storeCarModel closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.ServiceItem;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFCarModelCarDetailPricesParser extends DefaultBasicParser<PriceAdapter> {
    final String STORE_CAR_MODEL_KEY = "storeCarModel";
    final String MODEL_ID = "modelId";
    final String STORE_ID_KEY = "storeId";
    final String RENT_PRICE = "rentPrice";
    final String OTHER_PRICE = "otherPrice";
    final String VALUE_ADDED_SERVICES = "valueAddedServices";
    final String SERVICE = "service";
    final String ATTR_SERVICE_ID = "id";
    final String SERVICE_DESCRIPTION = "description";
    final String SERVICE_VALUES = "values";
    final String ATTR_TYPE = "type";
    final String SERVICE_VALUE_OPTION = "option";
    final String ATTR_SERVICE_VALUE_OPTION = "value";
    
    final String PRICE_ITEM = "item";
    final String PRICE_ITEM_NAME = "name";
    final String PRICE_ITEM_VALUE = "value";
    final String PRICE_ITEM_NOTE = "note";
    
    ServiceItem mServiceItem;
    /**
     * Set when a section opens and cleared only when valueAddedServices closes. After rentPrice or
     * otherPrice ends, it keeps that value until another section begins.
     */
    String mCurrentElement = "";
    
    PriceItem item;
    NVPair mNVPair;
    
    String modelId;

    public CFCarModelCarDetailPricesParser(PriceAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if(localName.equals(STORE_CAR_MODEL_KEY)){
            item = new PriceItem();
            
        }else if(localName.equals(RENT_PRICE)){
            mCurrentElement = RENT_PRICE;

        }else if(localName.equals(OTHER_PRICE)){
            mCurrentElement = OTHER_PRICE;
        
        }else if(localName.equals(VALUE_ADDED_SERVICES)){
            mCurrentElement = VALUE_ADDED_SERVICES;
        
        }else if(localName.equals(PRICE_ITEM)){
            mNVPair = new NVPair();
            // Only pairs inside rentPrice get an id, taken from the item's type attribute; no id
            // is set here for other pairs.
            if(RENT_PRICE.equals(mCurrentElement)){
                mNVPair.setId(attributes.getValue(ATTR_TYPE));
            }
            
        }else if(localName.equals(SERVICE)){
            mServiceItem = new ServiceItem();
            mServiceItem.setId(attributes.getValue(ATTR_SERVICE_ID));
            
        }else if(localName.equals(SERVICE_VALUES)){
            mServiceItem.setValueType(attributes.getValue(ATTR_TYPE));
            
        }else if(localName.equals(SERVICE_VALUE_OPTION)){
            // The option's value attribute is stored at its start tag, and its text becomes the
            // option when the tag closes.
            mServiceItem.setValue(attributes.getValue(ATTR_SERVICE_VALUE_OPTION));
            
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if(localName.equals(STORE_CAR_MODEL_KEY)){
            adapter.add(item);
            item = null;
            
        }else if(localName.equals(STORE_ID_KEY)){
            item.setStoreId(mBuffer.toString().trim());
        
        }else if(localName.equals(MODEL_ID)){
            item.setModelId(mBuffer.toString().trim());
        
        }else if(localName.equals(PRICE_ITEM_NAME)){
            // A name tag goes to the current pair in either price section and to the current
            // service otherwise. For example, inside valueAddedServices mCurrentElement is
            // valueAddedServices, so the name goes to mServiceItem.
            if(RENT_PRICE.equals(mCurrentElement) || OTHER_PRICE.equals(mCurrentElement))
                mNVPair.setName(mBuffer.toString().trim());
            else
                mServiceItem.setName(mBuffer.toString().trim());

        }else if(localName.equals(PRICE_ITEM_VALUE)){
            mNVPair.setValue(mBuffer.toString().trim());
        
        }else if(localName.equals(PRICE_ITEM_NOTE)){
            mNVPair.setNote(mBuffer.toString().trim());
        
        }else if(localName.equals(PRICE_ITEM)){
            addNVPair(mNVPair);
            
        }else if(localName.equals(SERVICE_DESCRIPTION)){
            mServiceItem.setDescrition(mBuffer.toString().trim());
            
        }else if(localName.equals(SERVICE_VALUE_OPTION)){
            mServiceItem.setOption(mBuffer.toString().trim());
            
        }else if(localName.equals(SERVICE)){
            item.addServices(mServiceItem);
            
        }else if(localName.equals(VALUE_ADDED_SERVICES)){
            // Once the section is cleared, pairs that close afterward match neither price section,
            // and addNVPair drops them until rentPrice or otherPrice opens again.
            mCurrentElement = "";
        }
        super.endElement(uri, localName, qName);
    }
    
    /**
     * Files a finished pair by the open section: under rent prices in rentPrice, under other
     * prices in otherPrice, and nowhere in any other state.
     */
    private void addNVPair(NVPair nv){
        if(RENT_PRICE.equals(mCurrentElement)){
            item.addRentPrice(nv);
        }else if(OTHER_PRICE.equals(mCurrentElement)){
            item.addOtherPrice(nv);
        }
    }
}
