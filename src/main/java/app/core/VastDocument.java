/*
 * Parses a VAST element from an XmlPullParser that is positioned on its start tag. Each Ad child
 * is added to ads and every other child element is skipped, leaving the parser on the closing VAST
 * tag.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastDocument extends XmlElementBase {

    public static final String[] ATTRIBUTE_NAMES = new String[] {"version"};

    public final List ads = new ArrayList();

    public VastDocument(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);

        parser.require(XmlPullParser.START_TAG, null, "VAST");

        // Ad and skipElement must each consume a whole child through its end tag, so that the next
        // END_TAG reached here is the one closing VAST.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = parser.getName();
            if (isNamed(name, "Ad")) {
                ads.add(new Ad(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "VAST");
    }

    @Override
    public String[] getAttributeNames() {
        return ATTRIBUTE_NAMES;
    }

    public boolean hasAds() {
        return ads != null && ads.size() > 0;
    }

    public List getAds() {
        return ads;
    }
}
