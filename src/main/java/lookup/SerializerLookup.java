package lookup;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;
import kotlin.reflect.KTypeProjection;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.internal.PlatformKt;
import kotlinx.serialization.modules.SerializersModule;

// Hands on to kotlinx-serialization's lookups; the first two are Kotlin-internal there and reachable from Java.
@SuppressWarnings("unchecked")
public final class SerializerLookup {
    private SerializerLookup() {
    }

    // The class's own serializer built for the given type argument serializers, or null.
    public static KSerializer<Object> constructSerializer(KClass<?> kClass, KSerializer<Object>... args) {
        return (KSerializer<Object>) PlatformKt.constructSerializerForGivenTypeArgs((KClass<Object>) kClass, args);
    }

    // The class's compiled serializer (companion serializer(), object or enum), or null.
    public static KSerializer<Object> serializerOrNull(KClass<?> kClass) {
        return (KSerializer<Object>) PlatformKt.compiledSerializerImpl((KClass<Object>) kClass);
    }

    // The type's serializer or null. With failOnMissing, a type argument without one throws instead.
    public static KSerializer<Object> serializerForType(SerializersModule module, KType type, boolean failOnMissing) {
        KSerializer<Object> serializer = SerializersKt.serializerOrNull(module, type);
        if (serializer == null && failOnMissing) {
            for (KTypeProjection argument : type.getArguments()) {
                if (argument.getType() != null) {
                    SerializersKt.serializer(module, argument.getType());
                }
            }
        }
        return serializer;
    }
}
