/*
 * Turns an apps XML feed into AppItem objects for the AppAdapter supplied at construction. The
 * apps tag's type attribute goes to the adapter, and each app tag starts a new item. endElement
 * fills that item from the trimmed text of its name, logo, url, price, desc and index children,
 * then adds it when app closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.AppItem;
import cn.jalvetix.carfinder.model.parser.adapter.AppAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFAppListParser extends DefaultBasicParser<AppAdapter>{

    final String NAME = "name";
    final String LOGO = "logo";
    final String URL = "url";
    final String PRICE = "price";
    final String DESC = "desc";
    final String INDEX = "index";
    final String APP = "app";
    final String APPS = "apps";
    final String TYPE_ATTR = "type";
    
    /**
     * The app being built. It is reset to null after it is handed over, so field tags are expected
     * only inside an app element.
     */
    AppItem item;
    public CFAppListParser(AppAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(localName.equals(APPS)){
            adapter.setType(attributes.getValue(TYPE_ATTR));
        }else if(localName.equals(APP)){
            item = new AppItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if(localName.equals(APP)){
            adapter.add(item);
            item = null;
        }else if(localName.equals(NAME)){
            item.setName(mBuffer.toString().trim());
        }else if(localName.equals(LOGO)){
            item.setLogo(mBuffer.toString().trim());
        }else if(localName.equals(URL)){
            item.setUrl(mBuffer.toString().trim());
        }else if(localName.equals(PRICE)){
            item.setPrice(mBuffer.toString().trim());
        }else if(localName.equals(DESC)){
            item.setDesc(mBuffer.toString().trim());
        }else if(localName.equals(INDEX)){
            item.setIndex(mBuffer.toString().trim());
        }
        // The parent is called only after this tag's buffered text has been read into the item.
        super.endElement(uri, localName, qName);
    }
}
