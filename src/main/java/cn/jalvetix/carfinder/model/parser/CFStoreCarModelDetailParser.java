/*
 * Builds one PriceItem from a nested XML reply through SAX callbacks. startElement opens
 * containers (the item, a price list, a service list, a pair, an option), and endElement fills
 * them from the trimmed element text. It then hangs each finished child on its parent and hands
 * the item to the adapter when storeCarModel closes. The fields item, priceList, pair, services,
 * service, id and name carry this state between callbacks, so elements must arrive nested in the
 * expected order. rentPrice and otherPrice share the single priceList field, each starting a new
 * list and clearing it on close.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.ServiceItem;
import cn.jalvetix.carfinder.model.parser.adapter.PriceDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFStoreCarModelDetailParser extends
        DefaultBasicParser<PriceDetailAdapter> {
    final String MODEL_ID_KEY = "modelId";
    final String STORE_ID_KEY = "storeId";
    final String ID_ATTR = "id";
    final String RENT_PRICE_KEY = "rentPrice";
    final String ITEM_KEY = "item";
    final String TYPE_ATTR = "type";
    final String NAME_KEY = "name";
    final String VALUE_KEY = "value";
    final String NOTE_KEY = "note";
    final String OTHER_PRICE_KEY = "otherPrice";
    final String VALUE_ADDED_SERVICES_KEY = "valueAddedServices";
    final String SERVICE_KEY = "service";
    final String DESCRIPTION_KEY = "description";
    final String VALUES_KEY = "values";
    final String OPTION_KEY = "option";
    final String VALUE_ATTR = "value";
    final String STORE_CAR_MODEL_KEY = "storeCarModel";

    PriceItem item;
    List<NVPair> priceList;
    List<ServiceItem> services;
    NVPair pair;
    ServiceItem service;
    /**
     * id and name hold the current service's id attribute and name text; both are set only between
     * a service's start and end, and are copied onto each of its options.
     */
    String id;
    String name;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(STORE_CAR_MODEL_KEY)) {
            item = new PriceItem();
        } else if (localName.equals(RENT_PRICE_KEY)) {
            // A fresh list for each section, so rentPrice pairs and otherPrice pairs never mix
            // even though both pass through priceList.
            priceList = new ArrayList<NVPair>();
        } else if (localName.equals(OTHER_PRICE_KEY)) {
            priceList = new ArrayList<NVPair>();
        } else if (localName.equals(SERVICE_KEY)) {
            // Only the id is kept here; the service itself is represented by one ServiceItem per
            // option below.
            this.id = attributes.getValue(ID_ATTR);
        } else if (localName.equals(ITEM_KEY)) {
            pair = new NVPair();
        } else if (localName.equals(VALUE_ADDED_SERVICES_KEY)) {
            services = new ArrayList<ServiceItem>();
        } else if (localName.equals(OPTION_KEY)) {
            service = new ServiceItem();
            // The option's value attribute becomes the selected flag; its text, read at the end
            // tag, becomes the item's value.
            service.setSelected(attributes.getValue(VALUE_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(STORE_CAR_MODEL_KEY)) {
            adapter.setItem(item);
        } else if (localName.equals(MODEL_ID_KEY)) {
            item.setModelId(mBuffer.toString().trim());
        } else if (localName.equals(STORE_ID_KEY)) {
            item.setStoreId(mBuffer.toString().trim());
        } else if (localName.equals(RENT_PRICE_KEY)) {
            item.setRentPrice(priceList);
            priceList = null;
        } else if (localName.equals(OTHER_PRICE_KEY)) {
            item.setOtherPrice(priceList);
            priceList = null;
        } else if (localName.equals(VALUE_ADDED_SERVICES_KEY)) {
            item.setServices(services);
            services = null;
        } else if (localName.equals(ITEM_KEY)) {
            // Requires the item element to sit inside rentPrice or otherPrice, since priceList is
            // null outside those sections.
            priceList.add(pair);
            pair = null;
        } else if (localName.equals(NAME_KEY)) {
            // A name inside an open price item names that pair. Otherwise it is kept while a
            // service is open, for each of its options, and ignored elsewhere.
            if (pair != null) {
                pair.setName(mBuffer.toString().trim());
            } else if (id != null) {
                name = mBuffer.toString().trim();
            }
        } else if (localName.equals(VALUE_KEY)) {
            // value and note are applied to the open pair, so they must appear inside an item
            // element.
            pair.setValue(mBuffer.toString().trim());
        } else if (localName.equals(NOTE_KEY)) {
            pair.setNote(mBuffer.toString().trim());
        } else if (localName.equals(SERVICE_KEY)) {
            // Clearing id also stops later name elements from being stored as a service name.
            id = null;
            name = null;
            service = null;
        } else if (localName.equals(DESCRIPTION_KEY)) {
            service.setDescrition(mBuffer.toString().trim());
        } else if (localName.equals(OPTION_KEY)) {
            // Example: service id="s1" with name "GPS" and options "daily" and "free" yields two
            // ServiceItems, both with id s1 and name GPS, differing only in value and selected
            // flag. The name must come before the options to be copied onto them.
            service.setId(id);
            service.setName(name);
            service.setValue(mBuffer.toString().trim());
            services.add(service);
            service = null;
        }

        super.endElement(uri, localName, qName);
    }
}
