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
}
