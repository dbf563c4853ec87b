/*
 * Element parser, built over an XmlPullParser, that reports version as its only attribute name and
 * always identifies itself as a version attribute. The constructor passes on the IOException and
 * XmlPullParserException thrown by the base class.
 */
package app.core;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionAttributeParser extends XmlElementBase {
    // Constants.
    public static final String[] ATTRIBUTES = {
        "version"
    };

    public VersionAttributeParser(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
    }

    @Override
    public String[] getAttributeNames() {
        return ATTRIBUTES;
    }

    @Override
    public boolean isVersionAttribute() {
        return true;
    }
}
