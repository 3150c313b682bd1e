package media

object ApplicationTypes {
    @JvmField
    val JSON = ContentType("application", "json")
}
