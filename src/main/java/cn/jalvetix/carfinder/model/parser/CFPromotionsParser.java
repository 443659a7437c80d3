/*
 * Turns each promotion element of a SAX stream into a Promotion that is handed to the adapter. The
 * start tag creates the Promotion with id and isWebView from its attributes. The title, body,
 * banner, link and ended end tags set trimmed text fields. The promotion end tag passes it on and
 * clears the field, so the next promotion starts fresh.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.Promotion;
import cn.jalvetix.carfinder.model.parser.adapter.PromotionsAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFPromotionsParser extends DefaultBasicParser<PromotionsAdapter> {

    final String PROMOTIONS = "promotions";
    final String PROMOTION = "promotion";
    final String IS_WEBVIEW = "isWebView";
    final String ID_ATTR = "id";
    final String TITLE = "title";
    final String BODY = "body";
    final String BANNER = "banner";
    /**
     * The constant is named URL but matches the link element, whose text becomes the promotion's
     * url.
     */
    final String URL = "link";
    final String ENDED = "ended";

    private Promotion promotion;

    public CFPromotionsParser(PromotionsAdapter adapter) {
	this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);

	if (localName.equals(PROMOTION)) {
	    promotion = new Promotion();
	    promotion.setId(attributes.getValue(ID_ATTR));
	    promotion.setIsWebView(attributes.getValue(IS_WEBVIEW));
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	if (localName.equals(PROMOTION)) {
	    adapter.add(promotion);
	    // The child end-tag branches below write to this field, so they rely on being inside a
	    // promotion element.
	    promotion = null;
	} else if (localName.equals(TITLE)) {
	    promotion.setTitle(mBuffer.toString().trim());
	} else if (localName.equals(BODY)) {
	    promotion.setBody(mBuffer.toString().trim());
	} else if (localName.equals(BANNER)) {
	    promotion.setBannerUrl(mBuffer.toString().trim());
	} else if (localName.equals(URL)) {
	    promotion.setUrl(mBuffer.toString().trim());
	} else if (localName.equals(ENDED)) {
	    promotion.setEnded(mBuffer.toString().trim());
	}
	super.endElement(uri, localName, qName);
    }

}
