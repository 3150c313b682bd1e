package types

import kotlin.reflect.KClass
import kotlin.reflect.KType

// kotlinx-serialization's class and type references under the names the code uses.
typealias ClassRef = KClass<*>

typealias ParameterList = KType
