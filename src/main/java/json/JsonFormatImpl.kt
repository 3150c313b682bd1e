package json

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.StringFormat
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

// A JSON format with these settings; kotlinx-serialization's Json does the work.
@OptIn(ExperimentalSerializationApi::class)
class JsonFormatImpl(val settings: JsonSettings, module: SerializersModule) : StringFormat by Json(builderAction = {
    encodeDefaults = settings.encodeDefaults
    ignoreUnknownKeys = settings.ignoreUnknownKeys
    isLenient = settings.isLenient
    allowStructuredMapKeys = settings.allowStructuredMapKeys
    prettyPrint = settings.prettyPrint
    explicitNulls = settings.explicitNulls
    prettyPrintIndent = settings.prettyPrintIndent
    coerceInputValues = settings.coerceInputValues
    useArrayPolymorphism = settings.useArrayPolymorphism
    classDiscriminator = settings.classDiscriminator
    allowSpecialFloatingPointValues = settings.allowSpecialFloatingPointValues
    useAlternativeNames = settings.useAlternativeNames
    serializersModule = module
})
