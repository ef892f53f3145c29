/*
 * Builds the four-byte printer sequences that set text alignment; the two presets differ only in
 * their second byte and their last byte.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class AlignmentCommands {

    companion object Presets {
        fun alignLeft() = listOf<Byte>(ControlChar.ESC.code, ControlChar.RS.code, 0x42, 0x31)
        fun alignCenter() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, 0x42, 0x32)
    }
}
