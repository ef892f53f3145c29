package json


/**
 * Output is laid out one element or entry per line, split by newLine and indented with indent, so
 * the parser must use the same two strings.
 */
class JsonWriter(private val newLine: String = "\n", private val indent: String = "\t") {

    /**
     * n is the nesting depth and sets how far the closing bracket is indented; strings are wrapped
     * in quotes and other scalars use toString.
     */
    private fun writeValue(value: Any?, n: Int): String {
        return when (value) {
            is String -> {
                quote(value)
            }
            is Map<*, *> -> {
                writeMap(value, n)
            }
            is Collection<*> -> {
                writeCollection(value, n)
            }
            is Array<*> -> {
                writeCollection(value.asList(), n)
            }
            is IntArray -> {
                writeCollection(value.asList(), n)
            }
            is DoubleArray -> {
                writeCollection(value.asList(), n)
            }
            is FloatArray -> {
                writeCollection(value.asList(), n)
            }
            is CharArray -> {
                writeCollection(value.asList(), n)
            }
            is BooleanArray -> {
                writeCollection(value.asList(), n)
            }
            is LongArray -> {
                writeCollection(value.asList(), n)
            }
            is ShortArray -> {
                writeCollection(value.asList(), n)
            }
            is ByteArray -> {
                writeCollection(value.asList(), n)
            }
            else -> value.toString()
        }
    }

    private fun quote(v: String) = "\"$v\""

    /**
     * Each element is written at depth 0 and then re-indented line by line with n + 1 indents,
     * because 0..n covers n + 1 steps. With n = 0, elements get one indent and the bracket gets
     * none.
     */
    private fun writeCollection(value: Collection<*>, n: Int): String {
        val output = java.lang.StringBuilder()
        output.append("[$newLine")
        value.forEachIndexed { index, v ->
            if (v != null) {
                var a = writeValue(v, 0).split(newLine)
                a.forEachIndexed { i, line ->
                    if (n >= 0) for (k in 0..n) output.append(indent)
                    output.append(line)
                    // The element's last line gets no newLine here, so the comma can follow it
                    // directly.
                    if (i != a.size - 1) output.append(newLine)
                }
            } else {
                if (n >= 0) for (k in 0..n) output.append(indent)
                output.append("null")
            }
            if (index != value.size - 1) output.append(",")
            output.append(newLine)
        }
        // The closing bracket gets n indents, one fewer than the elements.
        if (n > 0) (1..n).forEach { _ -> output.append(indent) }
        output.append("]")
        return output.toString()
    }

    private fun writeMap(value: Map<*, *>, n: Int): String {
        val output = java.lang.StringBuilder()
        output.append("{$newLine")
        value.entries.forEachIndexed { index, t ->
            val key = t.key as String?
            val v = t.value
            // Keys get n + 1 indents. The value is written at depth n + 1, so a nested closing
            // bracket lines up with its key.
            if (n >= 0) for (k in 0..n) output.append(indent)
            output.append("\"$key\": ${writeValue(v, n + 1)}")
            if (index != value.size - 1) output.append(",")
            output.append(newLine)
        }
        if (n > 0) (1..n).forEach { _ -> output.append(indent) }
        output.append("}")
        return output.toString()
    }

    fun listToJson(parameters: List<*>): String {
        return writeCollection(parameters, 0)
    }

    fun mapToJson(parameter: Map<*, *>): String {
        return writeMap(parameter, 0)
    }


}
