/*
 * Builds a CityItem for each city element of a SAX stream and passes it to the adapter at the city
 * end tag. The city's id attribute sets the city id, and child end tags fill name, spell,
 * homeService, the coordinates and hotIndex. Inside planeArea and ordinaryArea sections, the id
 * and name elements add area ids and names instead. The status field tracks these sections: it is
 * set when a section opens and emptied when it closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.parser.adapter.CityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @ClassName: CFReplaceDriveCityListParser 
 */
public class CFReplaceDriveCityListParser extends DefaultBasicParser<CityAdapter> {

    final String CITYLIST = "cityList";
    final String COUNT = "count";
    final String CITY = "city";
    final String ID_ATTR = "id";
    final String NAME = "name";
    final String SPELL = "spell";
    final String HOMESERVICE = "homeService";
    final String LATITUDE = "latitude";
    final String LONGITUDE = "longitude";
    final String HOTINDEX = "hotIndex";
    final String PLANEAREA = "planeArea";
    final String ORDINARYAREA = "ordinaryArea";

    private CityItem city;
    /**
     * An empty string means the parser is outside any area section; the value is compared with
     * equals, so it must never be null.
     */
    private String status = "";

    final String AREA = "area";
    final String AREA_ID = "id";
    final String AREA_NAME = "name";

    public CFReplaceDriveCityListParser(CityAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(CITY)) {
            city = new CityItem();
            city.setId(attributes.getValue(ID_ATTR));
        } else if (localName.equals(PLANEAREA)) {
            status = PLANEAREA;
        } else if (localName.equals(ORDINARYAREA)) {
            status = ORDINARYAREA;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(CITY)) {
            adapter.add(city);
            city = null;
        } else if (localName.equals(NAME) && !status.equals(PLANEAREA) 
                && !status.equals(ORDINARYAREA)) {
            // This branch takes name only outside area sections; inside one, the later name branch
            // routes the text to the area list, and because the first matching branch wins, that
            // order matters.
            city.setName(mBuffer.toString().trim());
        } else if (localName.equals(SPELL)) {
            city.setSpell(mBuffer.toString().trim());
        } else if (localName.equals(HOMESERVICE)) {
            city.setHomeService(mBuffer.toString().trim());
        } else if (localName.equals(LATITUDE)) {
            city.setLatitude(mBuffer.toString().trim());
        } else if (localName.equals(LONGITUDE)) {
            city.setLongitude(mBuffer.toString().trim());
        } else if (localName.equals(HOTINDEX)) {
            city.setHotIndex(mBuffer.toString().trim());
        } else if (localName.equals(ID_ATTR)) {
            // ID_ATTR also serves as the area id element name here; an id element outside any area
            // section is ignored.
            if (status.equals(PLANEAREA)) {
                city.addPlaneAreaId(mBuffer.toString().trim());
            } else if (status.equals(ORDINARYAREA)) {
                city.addOrdinaryAreaId(mBuffer.toString().trim());
            }
        } else if (localName.equals(NAME)) {
            if (status.equals(PLANEAREA)) {
                city.addPlaneAreaName(mBuffer.toString().trim());
            } else if (status.equals(ORDINARYAREA)) {
                city.addOrdinaryAreaName(mBuffer.toString().trim());
            }
        } else if (localName.equals(PLANEAREA)) {
            // Resetting the status on the section end tag means a name that follows a closed
            // planeArea is read as the city name again, not as an area.
            status = "";
        } else if (localName.equals(ORDINARYAREA)) {
            status = "";
        }
        super.endElement(uri, localName, qName);
    }

}
