// Stand-in support shared by the Firebase Realtime Database and Cloud Firestore stand-ins,
// written for this app: in-memory, not the real clients.
package com.google.firebase.standin

import com.google.firebase.database.PropertyName
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.ConcurrentHashMap

internal class MappingException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/**
 * Turns objects into plain values (String, Boolean, Long, Double, Map, List) and back.
 *
 * A property is a public getter (getX / isX; a Kotlin `val isX` keeps the name isX), with the
 * field of the same name, or a public field. Reading uses the getter, writing uses the setter or
 * else the field (so Kotlin `val`s are filled too). @PropertyName on the field or getter renames
 * it. Objects are built through their no-argument constructor; unknown keys are ignored.
 */
internal object ClassMapper {

    private class Prop(val name: String, val getter: Method?, val setter: Method?, val javaField: Field?) {
        val writable get() = setter != null || javaField != null
        val writeType: Type get() = setter?.genericParameterTypes?.get(0) ?: javaField!!.genericType

        fun read(obj: Any): Any? = if (getter != null) getter.invoke(obj) else javaField!!.get(obj)

        fun write(obj: Any, value: Any?) {
            if (setter != null) setter.invoke(obj, value) else javaField!!.set(obj, value)
        }
    }

    private val cache = ConcurrentHashMap<Class<*>, Map<String, Prop>>()

    private fun props(cls: Class<*>): Map<String, Prop> = cache.getOrPut(cls) {
        val fields = HashMap<String, Field>()
        generateSequence<Class<*>>(cls) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .forEach { fields.putIfAbsent(it.name, it) }
        val result = LinkedHashMap<String, Prop>()
        for (m in cls.methods) {
            if (Modifier.isStatic(m.modifiers) || m.parameterTypes.isNotEmpty() ||
                m.returnType == Void.TYPE || m.declaringClass == Any::class.java) continue
            val n = m.name
            val base = when {
                n.length > 3 && n.startsWith("get") && n[3].isUpperCase() -> n.substring(3).replaceFirstChar { it.lowercaseChar() }
                n.length > 2 && n.startsWith("is") && n[2].isUpperCase() ->
                    if (n in fields) n else n.substring(2).replaceFirstChar { it.lowercaseChar() }
                else -> continue
            }
            val setterName = "set" + if (base == n) n.substring(2) else base.replaceFirstChar { it.uppercaseChar() }
            val setter = cls.methods.firstOrNull { it.name == setterName && it.parameterTypes.size == 1 && !Modifier.isStatic(it.modifiers) }
            val field = fields[base]?.also { it.isAccessible = true }
            val name = m.getAnnotation(PropertyName::class.java)?.value
                ?: field?.getAnnotation(PropertyName::class.java)?.value ?: base
            result[name] = Prop(name, m, setter, field)
        }
        for (f in cls.fields) {
            if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || result.values.any { it.javaField == f }) continue
            val name = f.getAnnotation(PropertyName::class.java)?.value ?: f.name
            result.putIfAbsent(name, Prop(name, null, null, f))
        }
        result
    }

    /** Plain form of [value]; objects for which [keep] is true are left as they are. */
    fun serialize(value: Any?, keep: (Any) -> Boolean): Any? = when (value) {
        // This stub turns a Char into a String, a Short or Byte into a Long, an array into a list
        // and every map key into a string with toString(). The Firebase clients' mappers throw for
        // each of these instead.
        null -> null
        is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Enum<*> -> value.name
        is Map<*, *> -> LinkedHashMap<String, Any?>().apply { value.forEach { (k, v) -> put(k.toString(), serialize(v, keep)) } }
        is Iterable<*> -> value.map { serialize(it, keep) }
        is Array<*> -> value.map { serialize(it, keep) }
        else -> if (keep(value)) value else LinkedHashMap<String, Any?>().apply {
            props(value.javaClass).values.forEach { put(it.name, serialize(reflect { it.read(value) }, keep)) }
        }
    }

    /** [value] (plain form) converted to [type]; throws [MappingException] when it does not fit. */
    @Suppress("UNCHECKED_CAST")
    fun <T> convert(value: Any?, type: Class<T>): T? = deserialize(value, type) as T?

    private val numbers: Map<Class<*>, (Number) -> Any> = mapOf(
        Int::class.java to Number::toInt, Int::class.javaObjectType to Number::toInt,
        Long::class.java to Number::toLong, Long::class.javaObjectType to Number::toLong,
        Double::class.java to Number::toDouble, Double::class.javaObjectType to Number::toDouble,
        Float::class.java to Number::toFloat, Float::class.javaObjectType to Number::toFloat,
        Short::class.java to Number::toShort, Short::class.javaObjectType to Number::toShort,
        Byte::class.java to Number::toByte, Byte::class.javaObjectType to Number::toByte,
    )

    private fun deserialize(value: Any?, type: Type): Any? {
        if (value == null) return null
        val cls = rawClass(type)
        fun fail(): Nothing = throw MappingException("Failed to convert value of type ${value.javaClass.name} to ${cls.name}")
        // Number::toInt and the other conversions here wrap a value that is out of range without
        // an error. The Firebase mappers throw when a value is outside the 32-bit range for an
        // int, and they refuse to deserialize to short or byte at all.
        numbers[cls]?.let { return (value as? Number ?: fail()).let(it) }
        return when {
            cls == Any::class.java -> value
            cls == Boolean::class.java || cls == Boolean::class.javaObjectType -> value as? Boolean ?: fail()
            cls == String::class.java -> value as? String ?: fail()
            cls.isEnum -> cls.enumConstants.firstOrNull { (it as Enum<*>).name == value } ?: fail()
            Map::class.java.isAssignableFrom(cls) -> {
                val source = value as? Map<*, *> ?: (value as? List<*>)?.withIndex()?.associate { it.index.toString() to it.value } ?: fail()
                HashMap<String, Any?>().apply { source.forEach { (k, v) -> put(k.toString(), deserialize(v, typeArgument(type, 1))) } }
            }
            Collection::class.java.isAssignableFrom(cls) -> {
                val source = value as? List<*> ?: (value as? Map<*, *>)?.values ?: fail()
                val items = source.map { deserialize(it, typeArgument(type, 0)) }
                if (cls.isAssignableFrom(ArrayList::class.java)) ArrayList(items) else LinkedHashSet(items)
            }
            cls.isInstance(value) -> value
            value is Map<*, *> -> toBean(value, cls)
            else -> fail()
        }
    }

    private fun toBean(map: Map<*, *>, cls: Class<*>): Any {
        val constructor = try {
            cls.getDeclaredConstructor().also { it.isAccessible = true }
        } catch (e: NoSuchMethodException) {
            throw MappingException("Class ${cls.name} does not define a no-argument constructor.")
        }
        val obj = reflect { constructor.newInstance() }
        val props = props(cls)
        for ((key, v) in map) {
            val prop = props[key.toString()]?.takeIf { it.writable } ?: continue
            val converted = deserialize(v, prop.writeType)
            if (converted == null && rawClass(prop.writeType).isPrimitive) continue
            reflect { prop.write(obj, converted) }
        }
        return obj
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds[0])
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: Any::class.java

    private inline fun <R> reflect(block: () -> R): R = try {
        block()
    } catch (e: InvocationTargetException) {
        throw MappingException(e.targetException.toString(), e.targetException)
    } catch (e: ReflectiveOperationException) {
        throw MappingException(e.toString(), e)
    } catch (e: IllegalArgumentException) {
        throw MappingException(e.toString(), e)
    }
}
