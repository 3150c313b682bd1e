package json

data class JsonSettings(
    val encodeDefaults: Boolean,
    val ignoreUnknownKeys: Boolean,
    val isLenient: Boolean,
    val allowStructuredMapKeys: Boolean,
    val prettyPrint: Boolean,
    val explicitNulls: Boolean,
    val prettyPrintIndent: String,
    val coerceInputValues: Boolean,
    val useArrayPolymorphism: Boolean,
    val classDiscriminator: String,
    val allowSpecialFloatingPointValues: Boolean,
    val useAlternativeNames: Boolean
)
