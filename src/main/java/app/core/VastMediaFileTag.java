/*
 * XML element built from a pull parser, which is passed to the base class. It allows text content
 * and declares one attribute name, apiFramework.
 */
package app.core;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastMediaFileTag extends XmlElementBase {
    public static final String[] ATTRIBUTES = {"apiFramework"};

    @Override
    public boolean allowsText() {
        return true;
    }

    @Override
    public String[] getAttributeNames() {
        return ATTRIBUTES;
    }

    public VastMediaFileTag(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        super(xmlPullParser);
    }
}
