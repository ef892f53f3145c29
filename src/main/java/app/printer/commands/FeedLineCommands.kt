/*
 * Returns one fixed five-byte feed sequence that ends with a line feed and a null byte.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class FeedLineCommands {

    companion object Presets {
        fun feedLines() = listOf<Byte>(ControlChar.ESC.code, 0x23, 0x2A, ControlChar.LF.code, ControlChar.NULL.code)
    }
}
