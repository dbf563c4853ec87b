/*
 * XML element type that passes its parser to XmlElementBase and reports "event" as its only
 * element name through getElementNames.
 */
package app.core;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventXmlParser extends XmlElementBase {
    public static final String[] TAG_NAMES = {"event"};

    public EventXmlParser(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
    }

    @Override // app.core.XmlElementBase
    public String[] getElementNames() {
        return TAG_NAMES;
    }
}
