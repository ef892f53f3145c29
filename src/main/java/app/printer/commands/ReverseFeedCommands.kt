/*
 * All three feeds are six bytes with the same ESC GS ETX prefix and two trailing zeros; only the
 * fourth byte changes: 2 for forward, 1 for backward, 0 for reset.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class ReverseFeedCommands {

    companion object Presets {
        fun feedForward() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, ControlChar.ETX.code, 0x02, 0x00, 0x00)
        fun feedBackward() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, ControlChar.ETX.code, 0x01, 0x00, 0x00)
        fun feedReset() = listOf<Byte>(ControlChar.ESC.code, ControlChar.GS.code, ControlChar.ETX.code, 0x00, 0x00, 0x00)
    }
}
