package parser

/**
 * Star status frame that must start at the first byte of the data.
 */
class StarFrameParser : VariableFrameParser() {
    /**
     * Partial data is accepted here, while FourByteFrameParser refuses it.
     */
    override fun acceptsPartial() = true
}
