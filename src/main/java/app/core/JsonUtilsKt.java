/*
 * Chooses the JSON write mode for a descriptor. Polymorphic kinds give POLY_OBJ, lists give LIST,
 * and non-map kinds give OBJ. Maps depend on their key carrier, found by stripping contextual and
 * inline layers.
 */
package app.core;

import kotlinx.serialization.json.internal.WriteMode;
import kotlinx.serialization.descriptors.SerialKind;
import kotlinx.serialization.descriptors.PolymorphicKind;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;

public abstract class JsonUtilsKt {
    public static final WriteMode writeModeFor(JsonConfig jsonConfig, SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(jsonConfig, "<this>");
        Intrinsics.checkNotNullParameter(serialDescriptor, "desc");
        SerialKind kind = serialDescriptor.getKind();
        if (kind instanceof PolymorphicKind) {
            return WriteMode.POLY_OBJ;
        }
        if (Intrinsics.areEqual(kind, StructureKind.LIST.INSTANCE)) {
            return WriteMode.LIST;
        }
        if (!Intrinsics.areEqual(kind, StructureKind.MAP.INSTANCE)) {
            return WriteMode.OBJ;
        }
        // The element from ۦۖۢ(0) is resolved to its carrier, and that carrier's kind decides the
        // map's mode.
        SerialDescriptor carrierDescriptor = carrierDescriptor(serialDescriptor.ۦۖۢ(0), jsonConfig.getSerializersModule());
        SerialKind kind2 = carrierDescriptor.getKind();
        // Primitive or enum carriers give MAP. Any other carrier gives LIST only when structured
        // map keys are allowed; otherwise invalidKey is thrown.
        if ((kind2 instanceof PrimitiveKinds) || Intrinsics.areEqual(kind2, SerialKind.ENUM.INSTANCE)) {
            return WriteMode.MAP;
        }
        if (jsonConfig.getConfiguration().isAllowStructuredMapKeys()) {
            return WriteMode.LIST;
        }
        throw JsonExceptions.invalidKey(carrierDescriptor);
    }

    /**
     * Recurses until a descriptor is neither contextual nor inline. A contextual descriptor the
     * module cannot resolve is returned unchanged.
     */
    public static final SerialDescriptor carrierDescriptor(SerialDescriptor serialDescriptor, SerializerModule serializerModule) {
        SerialDescriptor serialDescriptor2;
        Intrinsics.checkNotNullParameter(serialDescriptor, "<this>");
        Intrinsics.checkNotNullParameter(serializerModule, "module");
        if (Intrinsics.areEqual(serialDescriptor.getKind(), SerialKind.CONTEXTUAL.INSTANCE)) {
            SerialDescriptor resolve = ContextualResolver.resolve(serializerModule, serialDescriptor);
            return (resolve == null || (serialDescriptor2 = carrierDescriptor(resolve, serializerModule)) == null) ? serialDescriptor : serialDescriptor2;
        } else if (!serialDescriptor.isInline()) {
            return serialDescriptor;
        } else {
            // An inline descriptor is unwrapped through ۦۖۢ(0) and resolved again, peeling one
            // layer per call.
            return carrierDescriptor(serialDescriptor.ۦۖۢ(0), serializerModule);
        }
    }
}
