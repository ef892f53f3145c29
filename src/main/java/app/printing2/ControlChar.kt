package app.printing2

/**
 * ASCII control bytes used by the printer commands and replies.
 */
enum class ControlChar(val code: Byte) {
    /**
     * Standard ASCII codes, e.g. ESC is 0x1B (27) and LF is 0x0A (10).
     */
    NULL(0x00), SOH(0x01), ETX(0x03), EOT(0x04), ACK(0x06), LF(0x0A), DLE(0x10), NAK(0x15), ETB(0x17),
    ESC(0x1B), FS(0x1C), GS(0x1D), RS(0x1E)
}
