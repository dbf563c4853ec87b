package app.core;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

/**
 * Pairs a descriptor with writing only; nothing here reads values back.
 */
public interface ObjectSerializer {

    SerialDescriptor getDescriptor();

    void serialize(Encoder encoder, Object obj);

}
