/*
 * Parses one Verification XML element. It stores the JavaScriptResource child as a
 * VastMediaFileTag and keeps the text of VerificationParameters, skipping any other children. The
 * parser must be on the start tag and is left on the matching end tag.
 */
package app.core;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastVerification extends XmlElementBase {
   public static final String[] ELEMENT_NAMES = new String[]{"vendor"};
   public VastMediaFileTag javaScriptResource;
   public String verificationParameters;

   @Override
   public String[] getTagNames() {
      return ELEMENT_NAMES;
   }

   public VastVerification(XmlPullParser parser) throws IOException, XmlPullParserException {
      super(parser);
      parser.require(2, null, "Verification");

      while (parser.next() != 3) {
         if (parser.getEventType() == 2) {
            String tag = parser.getName();
            if (XmlElementBase.isElement(tag, "JavaScriptResource")) {
               // Each child is kept in a single field, so a repeated child overwrites the earlier
               // one.
               this.javaScriptResource = new VastMediaFileTag(parser);
            } else if (XmlElementBase.isElement(tag, "VerificationParameters")) {
               this.verificationParameters = XmlElementBase.readText(parser);
            } else {
               XmlElementBase.skip(parser);
            }
         }
      }

      parser.require(3, null, "Verification");
   }
}
