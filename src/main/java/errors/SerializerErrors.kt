package errors

import kotlinx.serialization.SerializationException
import types.ClassRef
import types.ParameterList

object SerializerErrors {
    fun failNotRegistered(kClass: ClassRef): Nothing =
        throw SerializationException("Serializer for class '${kClass.simpleName}' is not found.")

    fun classOf(type: ParameterList): ClassRef =
        type.classifier as? ClassRef ?: throw IllegalArgumentException("Only KClass supported as classifier, got ${type.classifier}")
}
