/*
 * Base SAX handler for the car-finder parsers, holding shared tag and attribute names plus the
 * mBuffer text buffer and the currentState field.
 */
package cn.jalvetix.carfinder.model.parser;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BasicParser extends DefaultHandler {
    
    public static final int ERROR_MESSAGE = 400;

    final String DATA_KEY = "data";
    final String CODE_ATTR = "code";
    final String ERROR_KEY = "message";
    final String UID_ATTR = "uid";
    final String VERSION_ATTR = "version";

    StringBuffer mBuffer = new StringBuffer();
    int currentState = 0;
}
