package json


/**
 * Output is laid out one element or entry per line, split by newLine and indented with indent, so
 * the parser must use the same two strings.
 */
class JsonWriter(private val newLine: String = "\n", private val indent: String = "\t") {

    /**
     * depth is the nesting depth and sets how far the closing bracket is indented; strings are
     * wrapped in quotes and other scalars use toString.
     */
    private fun writeValue(value: Any?, depth: Int): String {
        return when (value) {
            is String -> {
                quote(value)
            }
            is Map<*, *> -> {
                writeMap(value, depth)
            }
            is Collection<*> -> {
                writeCollection(value, depth)
            }
            is Array<*> -> {
                writeCollection(value.asList(), depth)
            }
            is IntArray -> {
                writeCollection(value.asList(), depth)
            }
            is DoubleArray -> {
                writeCollection(value.asList(), depth)
            }
            is FloatArray -> {
                writeCollection(value.asList(), depth)
            }
            is CharArray -> {
                writeCollection(value.asList(), depth)
            }
            is BooleanArray -> {
                writeCollection(value.asList(), depth)
            }
            is LongArray -> {
                writeCollection(value.asList(), depth)
            }
            is ShortArray -> {
                writeCollection(value.asList(), depth)
            }
            is ByteArray -> {
                writeCollection(value.asList(), depth)
            }
            else -> value.toString()
        }
    }

    private fun quote(text: String) = "\"$text\""

    /**
     * Each element is written at depth 0 and then re-indented line by line with depth + 1
     * indents, because 0..depth covers depth + 1 steps. With depth = 0, elements get one indent and
     * the bracket gets none.
     */
    private fun writeCollection(value: Collection<*>, depth: Int): String {
        val output = java.lang.StringBuilder()
        output.append("[$newLine")
        value.forEachIndexed { index, element ->
            if (element != null) {
                var lines = writeValue(element, 0).split(newLine)
                lines.forEachIndexed { i, line ->
                    if (depth >= 0) for (k in 0..depth) output.append(indent)
                    output.append(line)
                    // The element's last line gets no newLine here, so the comma can follow it
                    // directly.
                    if (i != lines.size - 1) output.append(newLine)
                }
            } else {
                if (depth >= 0) for (k in 0..depth) output.append(indent)
                output.append("null")
            }
            if (index != value.size - 1) output.append(",")
            output.append(newLine)
        }
        // The closing bracket gets depth indents, one fewer than the elements.
        if (depth > 0) (1..depth).forEach { _ -> output.append(indent) }
        output.append("]")
        return output.toString()
    }

    private fun writeMap(value: Map<*, *>, depth: Int): String {
        val output = java.lang.StringBuilder()
        output.append("{$newLine")
        value.entries.forEachIndexed { index, entry ->
            val key = entry.key as String?
            // Keys get depth + 1 indents. The value is written at depth + 1, so a nested closing
            // bracket lines up with its key.
            if (depth >= 0) for (k in 0..depth) output.append(indent)
            output.append("\"$key\": ${writeValue(entry.value, depth + 1)}")
            if (index != value.size - 1) output.append(",")
            output.append(newLine)
        }
        if (depth > 0) (1..depth).forEach { _ -> output.append(indent) }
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
