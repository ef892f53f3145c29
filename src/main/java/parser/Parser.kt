package parser

/**
 * A reply parser. The request that asks the printer for the reply is the parser's codes followed by
 * its patterns.
 */
interface Parser {
    val codes: List<Byte> get() = emptyList()
    val patterns: List<List<Byte>> get() = emptyList()

    /**
     * Example: codes [1, 2] and patterns [[3], [4, 5]] give [1, 2, 3, 4, 5].
     */
    fun requestData(): List<Byte> = codes + patterns.flatten()

    fun parse(data: List<Byte>, size: Int): ParseResult
}
