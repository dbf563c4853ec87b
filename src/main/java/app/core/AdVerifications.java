/*
 * Parses an AdVerifications XML element from a pull parser, turning each Verification child into a
 * VastVerification and skipping any other child element. The parser must sit on the
 * AdVerifications start tag and is left on its matching end tag.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/// A container element for the Verification elements of an AdVerifications block.
public class AdVerifications extends VastElementBase {
   public final List verifications = new ArrayList();

   public AdVerifications(XmlPullParser parser) throws IOException, XmlPullParserException {
      super(parser);
      parser.require(2, null, "AdVerifications");

      // The loop ends when next() returns 3 (END_TAG) and acts only on 2 (START_TAG) events, so
      // text between children is ignored.
      while (parser.next() != 3) {
         if (parser.getEventType() == 2) {
            if (XmlElementBase.isElement(parser.getName(), "Verification")) {
               this.verifications.add(new VastVerification(parser));
            } else {
               XmlElementBase.skip(parser);
            }
         }
      }

      parser.require(3, null, "AdVerifications");
   }
}
