package serializers

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClassifier

typealias ValueSerializer = KSerializer<Any?>

// Gives an array type's element class.
typealias ClassSupplier = () -> KClassifier?
