/*
 * Builds ActivityItem objects from an activities XML feed and passes each one to the
 * ActivityAdapter given at construction. startElement sends the list's count attribute to the
 * adapter and starts a new item for each activity tag. endElement copies the trimmed text of each
 * child tag into that item, then adds the item to the adapter when its activity tag closes.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.ActivityItem;
import cn.jalvetix.carfinder.model.parser.adapter.ActivityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFActivityListParser extends DefaultBasicParser<ActivityAdapter>{

    final String ACTIVITIES = "activities";
    final String COUNT_ATTR = "count";
    final String ACTIVITY = "activity";
    final String ACTIVITY_ID = "activityId";
    final String VENDOR_ID = "vendorId";
    final String NAME = "name";
    final String DESCRIPTION = "description";
    
    /**
     * The activity being filled. It is non-null only between an activity's start and end tags, so
     * id, vendor, name and description tags are expected inside one.
     */
    ActivityItem item;
    public CFActivityListParser(ActivityAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(localName.equals(ACTIVITIES)){
            adapter.setCount(attributes.getValue(COUNT_ATTR));
        }else if(localName.equals(ACTIVITY)){
            item = new ActivityItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The adapter gets the item only when the closing tag arrives, after all its child fields
        // have been set.
        if(localName.equals(ACTIVITY)){
            adapter.add(item);
            item = null;
        }else if(localName.equals(ACTIVITY_ID)){
            item.setActivityId(mBuffer.toString().trim());
        }else if(localName.equals(VENDOR_ID)){
            item.setVendorId(mBuffer.toString().trim());
        }else if(localName.equals(NAME)){
            item.setName(mBuffer.toString().trim());
        }else if(localName.equals(DESCRIPTION)){
            item.setDescription(mBuffer.toString().trim());
        }  
        super.endElement(uri, localName, qName);
    }

}
