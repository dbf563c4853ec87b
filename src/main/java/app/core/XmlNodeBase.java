/*
 * Abstract subclass whose constructor only passes the pull parser up to XmlElementBase and
 * propagates its IO and parser exceptions.
 */
package app.core;

public abstract class XmlNodeBase extends XmlElementBase
{
    public XmlNodeBase (final org.xmlpull.v1.XmlPullParser parser) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException
    {
        super(parser);
    }
}
