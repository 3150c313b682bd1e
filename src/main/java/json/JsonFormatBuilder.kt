package json

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

// The settings a buildJson action may change, starting from those of from.
@OptIn(ExperimentalSerializationApi::class)
class JsonFormatBuilder(from: Json) {
    var encodeDefaults = from.configuration.encodeDefaults
    var ignoreUnknownKeys = from.configuration.ignoreUnknownKeys
    var isLenient = from.configuration.isLenient
    var allowStructuredMapKeys = from.configuration.allowStructuredMapKeys
    var prettyPrint = from.configuration.prettyPrint
    var explicitNulls = from.configuration.explicitNulls
    var prettyPrintIndent = from.configuration.prettyPrintIndent
    var coerceInputValues = from.configuration.coerceInputValues
    var useArrayPolymorphism = from.configuration.useArrayPolymorphism
    var classDiscriminator = from.configuration.classDiscriminator
    var allowSpecialFloatingPointValues = from.configuration.allowSpecialFloatingPointValues
    var useAlternativeNames = from.configuration.useAlternativeNames
    var serializersModule = from.serializersModule
}
