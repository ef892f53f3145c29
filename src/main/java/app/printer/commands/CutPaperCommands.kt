/*
 * Both cuts are six bytes: ESC GS ETX, then a mode byte (4 for full, 3 for partial), then two
 * zeros.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class CutPaperCommands {

    companion object Presets {
        fun fullCut() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, ControlChar.ETX.code, 0x04, 0x00, 0x00)
        fun partialCut() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, ControlChar.ETX.code, 0x03, 0x00, 0x00)
    }
}
