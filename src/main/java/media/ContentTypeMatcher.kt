package media

interface ContentTypeMatcher {
    fun isJsonType(contentType: ContentType): Boolean
}
