package serialization

/** A list (of texts, or of maps) as a JSON array. */
object ListSerializer {
    /**
     * Example: listOf("a", "b") gives ["a","b"], with no spaces added.
     */
    @JvmStatic
    fun serialize(list: List<*>): String = GsonFactory.getGson().toJson(list)
}
