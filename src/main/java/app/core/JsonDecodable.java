/*
 * Decoder that also exposes its JSON configuration and the current JsonElement.
 */
package app.core;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.json.JsonElement;

public interface JsonDecodable extends Decoder, Decoder2 {

  public JsonConfig getJsonConfig();

  public JsonElement getJsonElement();
}
