package builtins;

import java.util.Map;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.PlatformKt;

// kotlinx-serialization's table of built-in serializers by class (Kotlin-internal, reachable from Java).
public final class BuiltinSerializers {
    public static final Map<KClass<?>, KSerializer<?>> byClass = PlatformKt.initBuiltins();

    private BuiltinSerializers() {
    }
}
