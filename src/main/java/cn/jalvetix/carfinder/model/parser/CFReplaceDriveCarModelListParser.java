/*
 * Reads a replacement-driving car model list from a SAX stream. Vendor details go straight to the
 * adapter, while each carModel element becomes a ReplaceDriveCarModelItem that is passed to the
 * adapter at its end tag. The status field remembers which of the vendorInfo, modelInfo, charge or
 * otherCharge sections opened last. endElement uses it to decide what the shared id, name and
 * value element names mean.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.ReplaceDriveCarModelItem;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveCarModelAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 代驾车型列表
 * @ClassName: CFReplaceDriveCarModelListParser 
 */
public class CFReplaceDriveCarModelListParser extends DefaultBasicParser<ReplaceDriveCarModelAdapter> {

    final String VENDORINFO = "vendorInfo";
    /**
     * VENDORID and VENDORNAME reuse the plain id and name element names, so they match only while
     * status is vendorInfo.
     */
    final String VENDORID = "id";
    final String VENDORNAME = "name";
    final String CARMODEL = "carModel";
    final String MODELINFO = "modelInfo";
    final String CHARGE = "charge";
    final String OTHERCHARGE = "otherCharge";
    final String MODELID = "modelId";
    final String BOOKSTATUS = "bookStatus";
    final String MODELIMGURL = "modelImgUrl";
    final String NAME = "name";
    final String VALUE = "value";
    
    /**
     * No end tag resets this, so it names the section opened most recently; e.g. after a charge
     * start tag, every later name goes to the charge list until another section opens.
     */
    private String status = "";
    
	ReplaceDriveCarModelItem item;

	public CFReplaceDriveCarModelListParser(ReplaceDriveCarModelAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

        if (localName.equals(VENDORINFO)) {
            status = VENDORINFO;
        } else if (localName.equals(MODELINFO)) {
            status = MODELINFO;
        } else if (localName.equals(CHARGE)) {
            status = CHARGE;
        } else if (localName.equals(OTHERCHARGE)) {
            status = OTHERCHARGE;
        }

		if (localName.equals(CARMODEL)) {
			item = new ReplaceDriveCarModelItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(CARMODEL)) {
			adapter.add(item);
			item = null;
		} else if (localName.equals(MODELID)) {
			item.setModelId(mBuffer.toString().trim());
		} else if (localName.equals(BOOKSTATUS)) {
			item.setBookStatus(mBuffer.toString().trim());
		} else if (localName.equals(MODELIMGURL)) {
			item.setModelImgUrl(mBuffer.toString().trim());
		} else if (localName.equals(VENDORID)
		        && VENDORINFO.equals(status)) {
	            // An id end tag outside a vendorInfo section matches no branch and is ignored.
	            adapter.setVendorInfoId(mBuffer.toString().trim());
	    } else if (localName.equals(VENDORNAME)
	            && VENDORINFO.equals(status)) {
	        adapter.setVendorInfoName(mBuffer.toString().trim());
	    } else if (localName.equals(NAME)
                && !VENDORINFO.equals(status)) {
	        if(MODELINFO.equals(status)) {
	        // name and value each add half of a pair and pass null for the other half, e.g. a name
	        // "Seats" followed by a value "5" gives addModelInfoList("Seats", null) and then
	        // addModelInfoList(null, "5").
	        item.addModelInfoList(mBuffer.toString().trim(), null);
	        } else if (CHARGE.equals(status)) {
	            item.addChargeList(mBuffer.toString().trim(), null);
	        } else if (OTHERCHARGE.equals(status)) {
	            item.addOtherChargeList(mBuffer.toString().trim(), null);
	        }
	    } else if (localName.equals(VALUE)) {
	        if(MODELINFO.equals(status)) {
	            item.addModelInfoList(null, mBuffer.toString().trim());
	        } else if (CHARGE.equals(status)) {
	            item.addChargeList(null, mBuffer.toString().trim());
	        } else if (OTHERCHARGE.equals(status)) {
	            item.addOtherChargeList(null, mBuffer.toString().trim());
	        }
	    } 
		super.endElement(uri, localName, qName);
	}

}
