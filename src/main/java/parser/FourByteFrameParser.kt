package parser

/**
 * Four-byte status frame, found after any leading noise.
 */
class FourByteFrameParser : FourByteParser() {
    /**
     * Partial data is refused here, while StarFrameParser accepts it.
     */
    override fun acceptsPartial() = false
}
