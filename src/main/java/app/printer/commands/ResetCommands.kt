/*
 * Resetting the printer sends just two bytes, ESC followed by GS.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class ResetCommands {

    companion object Presets {
        fun resetPrinter() = listOf(ControlChar.ESC.code, ControlChar.GS.code)
    }
}
