/*
 * Turns JSON text laid out one value, key–value pair or bracket per line, as JsonWriter writes it,
 * into nested MutableMap, MutableList, String and Double values. parseValue picks a parser from
 * the first or last character. parseMap and parseList drop the outer bracket lines and collect
 * every bracketed block first with splitTopLevel. They then walk the lines, swap a line that opens
 * a block for the whole block, skip past it and parse it recursively through parseValue.
 */
package json

import java.util.regex.Pattern

/**
 * newLine must be the input's line separator, since every split uses it; every occurrence of
 * indent is deleted before lines are read.
 */
class JsonParser(private val newLine: String = "\n", private val indent: String = "\t") {

    // Cuts out, in order, the blocks enclosed by the given brackets; after each cut the
    // search goes on from just behind the block's opening bracket.
    private fun splitTopLevel(s: String, opening: Char, closing: Char): MutableList<String> {
        var json = s
        val list = mutableListOf<String>()
        // Each pass cuts the first block left in json, so outer blocks are listed before the
        // blocks nested in them, ordered by opening bracket.
        while (true) {
            val lines = json.split(newLine)
            var brackets = 0
            var pointer = 0
            // closing brackets met before any opening one
            var level = 0
            for (line in lines) {
                val trimmed = line.trim()
                // A line holding both brackets, such as "[1]", counts only as an opening.
                if (trimmed.contains(opening) || trimmed.contains(closing) || trimmed.endsWith("$closing,")) {
                    if (trimmed.contains(opening)) brackets++
                    else {
                        if (brackets == 0) level++
                        else {
                            pointer++
                            brackets--
                            if (brackets == 0) break
                        }
                    }
                }
            }
            if (pointer == 0) break
            val start = json.indexOf(opening)
            var end = json.indexOf(closing)
            // end skips the stray closings in level plus the inner blocks' closings; for the lines
            // [, [, 1, ], ] pointer is 2 and level 0, so end moves from the first closing to the
            // outer one.
            repeat(pointer + level - 1) { end = json.indexOf(closing, end + 1) }
            list.add(json.substring(start..end))
            json = json.substring(start + 1..json.lastIndex)
        }
        return list
    }

    private fun parseList(s: String): MutableList<Any?> {
        val list = mutableListOf<Any?>()
        var json = s.trim()
        // After this, each element sits on its own line, all but the last with a trailing comma.
        json = json.replace(indent, "").removePrefix("[$newLine").removeSuffix("$newLine]")
        val lists = splitTopLevel(json, '[', ']')
        val maps = splitTopLevel(json, '{', '}')
        var element: java.lang.StringBuilder
        json.split(newLine).also { split ->
            var listIndex = 0
            var mapIndex = 0
            var i = 0
            while (i < split.size) {
                val line = split[i]
                element = java.lang.StringBuilder(line.trim())
                when {
                    element.startsWith("[") -> {
                        val insert = lists[listIndex]
                        element.clear()
                        element.append(insert)
                        i += insert.split(newLine).size - 1
                        // Nested blocks follow their parent in both lists, so counting the
                        // brackets inside insert skips the block and all it contains.
                        listIndex += insert.count { it == '[' }; mapIndex += insert.count { it == '{' }
                    }
                    element.startsWith("{") -> {
                        val insert = maps[mapIndex]
                        element.clear()
                        element.append(insert)
                        i += insert.split(newLine).size - 1
                        listIndex += insert.count { it == '[' }; mapIndex += insert.count { it == '{' }
                    }
                    else -> {
                    }
                }
                // Scalar lines keep their trailing comma; parseNumber and parseString strip it.
                list.add(parseValue(element.toString()))
                i++
            }
        }
        return list
    }

    private fun parseNumber(s: String): Double {
        return s.trim().removeSuffix(",").toDouble()
    }

    private fun parseMap(s: String): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        var json = s.trim()
        json = json.replace(indent, "").removePrefix("{$newLine").removeSuffix("$newLine}")
        val lists = splitTopLevel(json, '[', ']')
        val maps = splitTopLevel(json, '{', '}')
        var trimmed: String
        json.split(newLine).also { split ->
            var listIndex = 0
            var mapIndex = 0
            var i = 0
            while (i < split.size) {
                val line = split[i]
                trimmed = line.trim()
                // Group 1 takes the text inside the quotes before the colon, and group 2 takes the
                // rest, comma included; lines that don't match, like a lone bracket, are skipped.
                val matcher = Pattern.compile("^\"(.+)\" *: *(.+)").matcher(trimmed)
                if (matcher.find()) {
                    val key = matcher.group(1)
                    var value: String? = matcher.group(2)
                    if (key != null && value != null) {
                        when {
                            value.startsWith("[") -> {
                                val insert = lists[listIndex]
                                value = insert
                                // The block starts on the key line, so for "a": [, 1, ] i gains 2,
                                // lands on the closing line, and the i++ below passes it.
                                i += insert.split(newLine).size - 1
                                listIndex += insert.count { it == '[' }; mapIndex += insert.count { it == '{' }
                            }
                            value.startsWith("{") -> {
                                val insert = maps[mapIndex]
                                value = insert
                                i += insert.split(newLine).size - 1
                                listIndex += insert.count { it == '[' }; mapIndex += insert.count { it == '{' }
                            }
                            else -> {
                            }
                        }
                        map[key] = parseValue(value.toString())
                    }
                }
                i++
            }
        }
        return map
    }

    /**
     * Strips one quote at each end and the comma; nothing inside is unescaped.
     */
    private fun parseString(s: String) = s.trim().removePrefix("\"").removeSuffix(",").removeSuffix("\"")

    private fun parseValue(s: String): Any? {
        return when {
            // Braces are checked first, so text that starts or ends with one is parsed as a map.
            s.startsWith("{") || s.endsWith("}") -> parseMap(s)
            s.startsWith("[") || s.endsWith("]") -> parseList(s)
            s.startsWith("\"") || s.endsWith("\"") -> parseString(s)
            else -> parseNumber(s)
        }
    }

    fun parse(json: String): Any? {
        return parseValue(json)
    }

    companion object

}
