/*
 * Fills in an order detail item taken from the adapter, rather than a new one, from a SAX stream.
 * The order start tag fetches the item and sets its id from the id attribute, and plain end tags
 * such as vendorName, payMethod, status and payStatus set trimmed fields. The status field records
 * which of four sections opened last: addressAndTime, detailCharge, personnalInfo or
 * additionalInfo. Each name and value end tag adds its text to that section's list.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.ReplaceDriveOrderDetailItem;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveOrderDetailAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @ClassName: CFReplaceDriveOrderPriceDetailParser
 * @Description: 车险代驾订单详情
 */

public class CFReplaceDriveOrderPriceDetailParser extends
        DefaultBasicParser<ReplaceDriveOrderDetailAdapter> {

    final String ORDER = "order";
    final String ID_ATTR = "id";
    final String PAYMETHOD = "payMethod";
    final String STATUS = "status";
    final String PAYSTATUS = "payStatus";
    final String BOOKTIME = "bookTime";
    final String VENDORNAME = "vendorName";
    final String GROUPNAME = "groupName";
    final String CARSNAME = "carsName";
    final String ADDRESSANDTIME = "addressAndTime";
    final String DETAILCHARGE = "detailCharge";
    final String PERSONNALINFO = "personnalInfo";
    final String ADDITIONALINFO = "additionalInfo";

    final String ITEM_KEY = "item";
    final String NAME_KEY = "name";
    final String VALUE_KEY = "value";

    private ReplaceDriveOrderDetailItem item;
    /**
     * This field tracks the open section and is separate from the status element, whose text goes
     * to item.setStatus. Nothing clears it, so it names the section opened most recently.
     */
    private String status = "";

    public CFReplaceDriveOrderPriceDetailParser(ReplaceDriveOrderDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(ORDER)) {
            // The item comes from adapter.getOrder() and no add call follows, so the results are
            // read through whatever object getOrder() returned.
            item = adapter.getOrder();
            item.setId(attributes.getValue(ID_ATTR));
        } else if (localName.equals(ADDRESSANDTIME)) {
            status = ADDRESSANDTIME;
        } else if (localName.equals(DETAILCHARGE)) {
            status = DETAILCHARGE;
        } else if (localName.equals(PERSONNALINFO)) {
            status = PERSONNALINFO;
        } else if (localName.equals(ADDITIONALINFO)) {
            status = ADDITIONALINFO;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(ORDER)) {
        } else if (localName.equals(VENDORNAME)) {
            item.setVendorName(mBuffer.toString().trim());
        } else if (localName.equals(GROUPNAME)) {
            item.setGroupName(mBuffer.toString().trim());
        } else if (localName.equals(CARSNAME)) {
            item.setCarsName(mBuffer.toString().trim());
        } else if (localName.equals(PAYMETHOD)) {
            item.setPayMethod(mBuffer.toString().trim());
        } else if (localName.equals(BOOKTIME)) {
            item.setBookTime(mBuffer.toString().trim());
        } else if (localName.equals(STATUS)) {
            item.setStatus(mBuffer.toString().trim());
        } else if (localName.equals(PAYSTATUS)) {
            item.setPayStatus(mBuffer.toString().trim());
        } else if (localName.equals(NAME_KEY)) {
            if (ADDRESSANDTIME.equals(status)) {
                // The boolean marks the text as a name (true) or a value (false), e.g. a name
                // "Pickup" followed by a value "Airport" in addressAndTime gives
                // addAddressAndTimeList("Pickup", true) and then ("Airport", false).
                item.addAddressAndTimeList(mBuffer.toString().trim(), true);
            } else if (DETAILCHARGE.equals(status)) {
                item.addDetailChargeList(mBuffer.toString().trim(), true);
            } else if (PERSONNALINFO.equals(status)) {
                item.addPersonnalInfoList(mBuffer.toString().trim(), true);
            } else if (ADDITIONALINFO.equals(status)) {
                item.addAdditionalInfoList(mBuffer.toString().trim(), true);
            }
        } else if (localName.equals(VALUE_KEY)) {
            // A name or value outside all four sections matches no branch and is dropped.
            if (ADDRESSANDTIME.equals(status)) {
                item.addAddressAndTimeList(mBuffer.toString().trim(), false);
            } else if (DETAILCHARGE.equals(status)) {
                item.addDetailChargeList(mBuffer.toString().trim(), false);
            } else if (PERSONNALINFO.equals(status)) {
                item.addPersonnalInfoList(mBuffer.toString().trim(), false);
            } else if (ADDITIONALINFO.equals(status)) {
                item.addAdditionalInfoList(mBuffer.toString().trim(), false);
            }
        }
        super.endElement(uri, localName, qName);
    }

}
