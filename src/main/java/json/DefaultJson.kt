package json

import kotlinx.serialization.json.Json

object DefaultJson {
    @JvmField
    val instance: Json = Json.Default
}
