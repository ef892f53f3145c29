/*
 * Turns arbitrary values into readable strings for logging. formatValue picks a branch by runtime
 * type. Bytes become two-digit uppercase hex. Maps and every array or collection type are rendered
 * recursively as bracketed, comma-separated lists through formatMap and formatCollection. Anything
 * else, including null, uses toString. toFieldMap reads an object's own non-static fields into a
 * map that formatValue can render.
 */
package app.printing2

import java.lang.reflect.Modifier
import java.util.LinkedHashMap

abstract class ValueFormatter {
    companion object {
        fun formatCollection(values: Collection<*>): String {
            val sb = StringBuilder().append("[")
            var index = 0
            for (value in values) {
                sb.append(formatValue(value))
                // Adds a separator after every element but the last, so [1, 2, 3] gives "[1, 2,
                // 3]" and an empty collection gives "[]".
                if (index != values.size - 1) {
                    sb.append(", ")
                }
                index++
            }
            sb.append("]")
            return sb.toString()
        }

        fun formatMap(map: Map<*, *>): String {
            val sb = StringBuilder().append("[")
            var index = 0
            for (entry in map.entries) {
                val key = entry.key
                val value = entry.value
                // Each entry renders as key, " : ", value, so mapOf("a" to 1) gives "[a : 1]".
                sb.append(formatValue(key) + " : " + formatValue(value))
                if (index != map.size - 1) {
                    sb.append(", ")
                }
                index++
            }
            sb.append("]")
            return sb.toString()
        }

        fun toFieldMap(instance: Any): Map<String, Any?> {
            val fieldMap = LinkedHashMap<String, Any?>()
            // Uses declaredFields, so inherited fields are left out; the LinkedHashMap keeps the
            // order in which reflection returns the fields.
            for (field in instance.javaClass.declaredFields) {
                if (!Modifier.isStatic(field.modifiers)) {
                    // Makes private fields readable so their values can be fetched with
                    // field[instance].
                    field.setAccessible(true)
                    fieldMap.put(field.name, field[instance])
                }
            }
            return fieldMap
        }

        fun formatValue(value: Any?): String {
            // Each nested formatValue call has its own catch, so a failing element becomes
            // "Unknown" while the rest of the list still renders; for example, a Byte of -1 gives
            // "FF".
            return try {
                when (value) {
                    is String -> value
                    is Byte -> String.format("%02X", *arrayOf(value))
                    is Map<*, *> -> formatMap(value)
                    is Array<*> -> formatCollection(value.asList())
                    is IntArray -> formatCollection(value.asList())
                    is DoubleArray -> formatCollection(value.asList())
                    is FloatArray -> formatCollection(value.asList())
                    is CharArray -> formatCollection(value.asList())
                    is BooleanArray -> formatCollection(value.asList())
                    is LongArray -> formatCollection(value.asList())
                    is ShortArray -> formatCollection(value.asList())
                    is ByteArray -> formatCollection(value.asList())
                    is Collection<*> -> formatCollection(value)
                    else -> value.toString()
                }
            } catch (e: Exception) {
                "Unknown"
            }
        }
    }
}
