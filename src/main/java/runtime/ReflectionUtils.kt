package runtime

import types.ClassRef

object ReflectionUtils {
    fun kotlinClass(javaClass: Class<*>): ClassRef = javaClass.kotlin
}
