/*
 * Round-trips nested maps and lists through JsonWriter and JsonParser. The writer's exact layout
 * is pinned: one tab per nesting level, each element on its own line, and ": " after keys; an
 * IntArray is written as a list. The parser returns numbers as Double, so 2 comes back as 2.0, and
 * maps compare by content whatever their class.
 */
package json

import org.junit.Assert.assertEquals
import org.junit.Test

class JsonWriterTest {
    @Test
    fun nestedMapsAndListsRoundTripThroughParser() {
        val document = linkedMapOf(
            "title" to "doc",
            "contents" to listOf(linkedMapOf("method" to "Action.Cut", "parameter" to linkedMapOf("lines" to 2)), intArrayOf(1, 2)),
        )
        val text = JsonWriter().mapToJson(document)
        assertEquals(
            "{\n\t\"title\": \"doc\",\n\t\"contents\": [\n\t\t{\n\t\t\t\"method\": \"Action.Cut\",\n\t\t\t\"parameter\": {\n" +
                "\t\t\t\t\"lines\": 2\n\t\t\t}\n\t\t},\n\t\t[\n\t\t\t1,\n\t\t\t2\n\t\t]\n\t]\n}",
            text,
        )
        val parsed = JsonParser().parse(text)
        assertEquals(
            mapOf("title" to "doc", "contents" to listOf(mapOf("method" to "Action.Cut", "parameter" to mapOf("lines" to 2.0)), listOf(1.0, 2.0))),
            parsed,
        )
    }

    @Test
    fun siblingBlocksWithNestedBlocksKeepTheirOwnContent() {
        // Each entry nests both a map and a list of maps, so blocks side by side at the same depth
        // show that one block's contents don't leak into the next.
        val entry = { n: Int -> linkedMapOf("p" to linkedMapOf("k" to listOf(n)), "q" to listOf(linkedMapOf("n" to n))) }
        val document = linkedMapOf("a" to listOf(entry(1), entry(2)), "b" to linkedMapOf("c" to listOf(listOf(3), listOf(4))))
        val expected = mapOf(
            "a" to listOf(1.0, 2.0).map { mapOf("p" to mapOf("k" to listOf(it)), "q" to listOf(mapOf("n" to it))) },
            "b" to mapOf("c" to listOf(listOf(3.0), listOf(4.0))),
        )
        assertEquals(expected, JsonParser().parse(JsonWriter().mapToJson(document)))
    }

    @Test
    fun nullsAreWrittenAsNull() {
        assertEquals("[\n\t1,\n\tnull\n]", JsonWriter().listToJson(listOf(1, null)))
        assertEquals("{\n\t\"a\": null\n}", JsonWriter().mapToJson(mapOf("a" to null)))
    }
}
