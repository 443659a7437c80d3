/*
 * Builds CarItem objects from a carModelList response for a CarModelAdapter. startElement passes
 * the count attribute to the adapter and, for each carModel, creates a new CarItem with its id
 * attribute. endElement fills brand, name, coach count, image, capacity, oil volume, gear, seating
 * and description from trimmed child text, then adds the item when carModel closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFCarModelListParser extends DefaultBasicParser<CarModelAdapter> {

    final String CAR_MODEL_LIST_KEY = "carModelList";
    final String COUNT_ATTR = "count";
    final String CAR_MODEL_KEY = "carModel";
    final String ID_ATTR = "id";
    final String MODEL_NAME_KEY = "modelName";
    final String BRAND_ID_KEY = "brandId";
    final String BRAND_NAME_KEY = "brandName";
    final String COACH_COUNT_KEY = "coachCount";
    final String IMG_KEY = "img";

    final String DELIVERY_CAPACITY_KEY = "deliveryCapacity";
    final String OIL_VOLUME_KEY = "oilVolume";
    final String GEAR_KEY = "gear";
    final String SEATING_KEY = "seating";
    final String DESCRIPTION_KEY = "description";
    private CarItem item;

    public CFCarModelListParser(CarModelAdapter adapter) {
        // This first CarItem receives only fields that appear before the first carModel, and the
        // start of that carModel replaces it.
        item = new CarItem();
        this.adapter = adapter;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (localName.equals(CAR_MODEL_KEY)) {
            adapter.add(item);
            item = null;
        } else if (localName.equals(BRAND_ID_KEY)) {
            // Each field is guarded by a null check because item is null between one carModel's
            // end and the next one's start. Field tags in that gap are ignored rather than
            // throwing.
            if (item != null)
                item.setBrandId(mBuffer.toString().trim());
        } else if (localName.equals(BRAND_NAME_KEY)) {
            if (item != null)
                item.setBrandName(mBuffer.toString().trim());
        } else if (localName.equals(MODEL_NAME_KEY)) {
            if (item != null)
                item.setName(mBuffer.toString().trim());
        } else if (localName.equals(COACH_COUNT_KEY)) {
            if (item != null)
                item.setCoachCount(mBuffer.toString().trim());
        } else if (localName.equals(IMG_KEY)) {
            if (item != null)
                item.setImg(mBuffer.toString().trim());
        } else if (localName.equals(DELIVERY_CAPACITY_KEY)) {
            if (item != null)
                item.setDiliveryCapacity(mBuffer.toString().trim());
        } else if (localName.equals(OIL_VOLUME_KEY)) {
            if (item != null)
                item.setOilVolume(mBuffer.toString().trim());
        } else if (localName.equals(GEAR_KEY)) {
            if (item != null)
                item.setGear(mBuffer.toString().trim());
        } else if (localName.equals(SEATING_KEY)) {
            if (item != null)
                item.setSeating(mBuffer.toString().trim());
        } else if (localName.equals(DESCRIPTION_KEY)) {
            if (item != null)
                item.setDescription(mBuffer.toString().trim());
        }

        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if (localName.equals(CAR_MODEL_LIST_KEY)) {
            adapter.setCount(attributes.getValue(COUNT_ATTR));
        } else if (localName.equals(CAR_MODEL_KEY)) {
            item = new CarItem();
            item.setId(attributes.getValue(ID_ATTR));
        }
        // Here the parent's startElement runs after the item is created, while endElement still
        // reads the buffer before calling the parent.
        super.startElement(uri, localName, qName, attributes);
    }


}
