/*
 * Builds a FavAdapter from an XML favourites document through SAX callbacks. When a list element
 * starts, a fresh list holder is created with its count attribute. When a car model or store
 * element starts, a new item is created with its id attribute. When a leaf element ends, its text
 * (collected in mBuffer by the base parser) is copied into whichever item is open. Closing an item
 * appends it to its list, and closing a list hands that list to the FavAdapter, so car and store
 * elements must sit inside their own list elements.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.FavAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Typed to FavAdapter, so the inherited adapter field is the FavAdapter that receives the finished
 * lists.
 */
public class FavParser extends DefaultBasicParser<FavAdapter> {

    /**
     * List holders under construction: each lives from its list's start tag to its end tag, then
     * is handed to the adapter and set back to null.
     */
    private CarModelAdapter carAdapter;
    private StoreAdapter storeAdapter;

    /**
     * The item currently being filled, which is null outside its element; the img branch relies on
     * this to tell a store image from a car image.
     */
    private CarItem carItem;
    private StoreItem storeItem;

    /**
     * Element and attribute names matched against localName, which SAX fills in only when
     * namespace processing is on.
     */
    final String MODEL_FAV_LIST_KEY = "modelFavList";
    final String COUNT_ATTR = "count";
    final String CAR_MODEL_KEY = "carModel";
    final String MODEL_NAME_KEY = "modelName";
    final String ID_ATTR = "id";
    final String BRAND_ID_KEY = "brandId";
    final String BRAND_NAME_KEY = "brandName";
    final String COACH_COUNT_KEY = "coachCount";
    final String IMG_KEY = "img";
    final String DELIVERY_CAPACITY_KEY = "deliveryCapacity";
    final String OIL_VOLUME_KEY = "oilVolume";
    final String GEAR_KEY = "gear";
    final String SEATING_KEY = "seating";
    final String DESC_KEY = "description";
    final String STORE_FAV_LIST_KEY = "storeFavList";
    final String STORE_KEY = "store";
    final String NAME_KEY = "name";
    final String SHORT_NAME_KEY = "shortName";
    final String ADDRESS_KEY = "address";
    final String OPEN_TIME_KEY = "openTime";
    final String TRAFFIC_GUIDE_KEY = "trafficGuide";
    final String LON_KEY = "longitude";
    final String LAT_KEY = "latitude";
    final String VENDOR_ID_KEY = "vendorId";
    final String VENDOR_NAME_KEY = "vendorName";

    /**
     * The caller supplies the FavAdapter and reads the car and store lists from it after parsing
     * ends.
     */
    public FavParser(FavAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // The base handler runs first; the branches below only create holders and read id or count
        // attributes, leaving text content to endElement.
        super.startElement(uri, localName, qName, attributes);
        // Example: <carModel id="7"> creates a CarItem with id "7", which the child elements that
        // follow then fill.
        if (localName.equals(CAR_MODEL_KEY)) {
            carItem = new CarItem();
            carItem.setId(attributes.getValue(ID_ATTR));
        } else if (localName.equals(MODEL_FAV_LIST_KEY)) {
            carAdapter = new CarModelAdapter();
            carAdapter.setCount(attributes.getValue(COUNT_ATTR));
        } else if (localName.equals(STORE_FAV_LIST_KEY)) {
            storeAdapter = new StoreAdapter();
            storeAdapter.setCount(attributes.getValue(COUNT_ATTR));
        } else if (localName.equals(STORE_KEY)) {
            storeItem = new StoreItem();
            storeItem.setId(attributes.getValue(ID_ATTR));
        } else if (localName.equals(MODEL_FAV_LIST_KEY)) {
            carAdapter = new CarModelAdapter();
            carAdapter.setCount(attributes.getValue(COUNT_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Closing a car model appends the filled item to the open car list and clears it, so the
        // next carModel starts from a new CarItem.
        if (localName.equals(CAR_MODEL_KEY)) {
            carAdapter.add(carItem);
            carItem = null;
        } else if (localName.equals(MODEL_FAV_LIST_KEY)) {
            // Publishes the list; if a document has no such list, the FavAdapter getter keeps its
            // old value, which is null for a new FavAdapter.
            adapter.setCarAdapter(carAdapter);
            carAdapter = null;
        } else if (localName.equals(STORE_FAV_LIST_KEY)) {
            adapter.setStoreAdapter(storeAdapter);
            storeAdapter = null;
        } else if (localName.equals(STORE_KEY)) {
            storeAdapter.add(storeItem);
            storeItem = null;
        } else if (localName.equals(MODEL_NAME_KEY)) {
            // These leaf branches write to carItem, so their elements must appear inside an open
            // carModel.
            carItem.setName(mBuffer.toString());
        } else if (localName.equals(BRAND_ID_KEY)) {
            carItem.setBrandId(mBuffer.toString());
        } else if (localName.equals(BRAND_NAME_KEY)) {
            carItem.setBrandName(mBuffer.toString());
        } else if (localName.equals(COACH_COUNT_KEY)) {
            carItem.setCoachCount(mBuffer.toString());
        } else if (localName.equals(IMG_KEY)) {
            if (storeItem != null) {
                storeItem.setImg(mBuffer.toString());
            } else if (carItem != null) {
                carItem.setImg(mBuffer.toString());
            }
        } else if (localName.equals(DELIVERY_CAPACITY_KEY)) {
            carItem.setDiliveryCapacity(mBuffer.toString());
        } else if (localName.equals(OIL_VOLUME_KEY)) {
            carItem.setOilVolume(mBuffer.toString());
        } else if (localName.equals(GEAR_KEY)) {
            carItem.setGear(mBuffer.toString());
        } else if (localName.equals(SEATING_KEY)) {
            carItem.setSeating(mBuffer.toString());
        } else if (localName.equals(DESC_KEY)) {
            carItem.setDescription(mBuffer.toString());
        } else if (localName.equals(NAME_KEY)) {
            // Store fields take the raw element text; longitude and latitude are passed on as
            // strings, not parsed as numbers.
            storeItem.setName(mBuffer.toString());
        } else if (localName.equals(SHORT_NAME_KEY)) {
            storeItem.setShortName(mBuffer.toString());
        } else if (localName.equals(ADDRESS_KEY)) {
            storeItem.setAddress(mBuffer.toString());
        } else if (localName.equals(OPEN_TIME_KEY)) {
            storeItem.setOpenTime(mBuffer.toString());
        } else if (localName.equals(TRAFFIC_GUIDE_KEY)) {
            storeItem.setTrafficGuide(mBuffer.toString());
        } else if (localName.equals(LON_KEY)) {
            storeItem.setLongitude(mBuffer.toString());
        } else if (localName.equals(LAT_KEY)) {
            storeItem.setLatitude(mBuffer.toString());
        } else if (localName.equals(VENDOR_ID_KEY)) {
            storeItem.setVendorId(mBuffer.toString());
        } else if (localName.equals(VENDOR_NAME_KEY)) {
            storeItem.setVendorName(mBuffer.toString());
        }
        // The base handling runs only after this element's text has been read from mBuffer.
        super.endElement(uri, localName, qName);
    }

}
