/*
 * Builds kotlinx-serialization serializers for standard generic collection and tuple classes. It
 * asks an empty SerializersModule for the class together with its argument serializers, so the
 * library's built-in table supplies them. The kind picks the concrete class: a kind outside 0 to 2
 * throws in ListLikeSerializer, while the if-based functions treat every non-zero kind as the
 * second class. Object arrays use ArraySerializer instead, because it needs the element class.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package builtins

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.serializer
import serializers.ValueSerializer
import types.ClassRef
import kotlin.reflect.KClass

// kotlinx-serialization's own serializer for a built-in generic class and its argument serializers.
private fun builtin(kClass: ClassRef, vararg args: ValueSerializer): ValueSerializer =
    EmptySerializersModule().serializer(kClass, args.asList(), false)

// kind 0: ArrayList, 1: HashSet, 2: LinkedHashSet.
fun ListLikeSerializer(element: ValueSerializer, kind: Int): ValueSerializer =
    builtin(arrayOf(ArrayList::class, HashSet::class, LinkedHashSet::class)[kind], element)

// kind 0: HashMap, 1: LinkedHashMap.
fun MapLikeSerializer(key: ValueSerializer, value: ValueSerializer, kind: Int): ValueSerializer =
    builtin(if (kind == 0) HashMap::class else LinkedHashMap::class, key, value)

// kind 0: Map.Entry, 1: Pair.
fun EntrySerializer(key: ValueSerializer, value: ValueSerializer, kind: Int): ValueSerializer =
    builtin(if (kind == 0) Map.Entry::class else Pair::class, key, value)

/**
 * Takes three argument serializers, in the order of Triple's type parameters.
 */
fun TripletSerializer(first: ValueSerializer, second: ValueSerializer, third: ValueSerializer): ValueSerializer =
    builtin(Triple::class, first, second, third)

/**
 * The unchecked cast lets ArraySerializer take the element class it uses to create typed arrays.
 */
@Suppress("UNCHECKED_CAST")
fun ObjectArraySerializer(elementClass: ClassRef, element: ValueSerializer): ValueSerializer =
    ArraySerializer(elementClass as KClass<Any>, element) as ValueSerializer
