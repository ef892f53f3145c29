/*
 * Provides the fixed four-byte escape sequence that asks the printer for its checksum.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class ChecksumCommands {

    companion object Presets {
        fun checksumQuery() = listOf<Byte>(ControlChar.ESC.code, 0x2A, 0x72, 0x42) // ESC *rB
    }
}
