package modules

typealias SerializerModule = kotlinx.serialization.modules.SerializersModule
