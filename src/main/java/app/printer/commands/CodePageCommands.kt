/*
 * Builds a one-byte paperEnd command, a four-byte font style command and a three-byte code page
 * reset.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class CodePageCommands {

    companion object Presets {
        fun paperEnd() = listOf(ControlChar.EOT.code)

        fun fontStyle(bold: Boolean, underline: Boolean): List<Byte> {
            // Bold adds 1 and underline adds 2, so both give 3 and neither gives 0; for example,
            // bold alone ends the sequence with 0x01.
            val n = when {
                bold && !underline -> 1
                !bold && underline -> 2
                bold && underline -> 3
                else -> 0
            }
            return listOf<Byte>(ControlChar.ESC.code, ControlChar.RS.code, 0x61, n.toByte())
        }

        fun resetCodePage() = listOf(ControlChar.ESC.code, ControlChar.ACK.code, ControlChar.SOH.code)
    }
}
