/*
 * Default spacing is a two-byte escape sequence; fixed spacing is three bytes, DLE followed by EOT
 * twice.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class LineSpacingCommands {

    companion object Presets {
        fun lineSpacingDefault() = listOf<Byte>(ControlChar.ESC.code, 0x76)
        fun lineSpacingFixed() = listOf(ControlChar.DLE.code, ControlChar.EOT.code, ControlChar.EOT.code)
    }
}
