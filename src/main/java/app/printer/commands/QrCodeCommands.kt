/*
 * Returns one fixed seven-byte QR code setup sequence that begins with ESC GS.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class QrCodeCommands {

    companion object Presets {
        fun qrCodeSetup() = listOf<Byte>(
            ControlChar.ESC.code,
            ControlChar.GS.code,
            0x29,
            0x49,
            0x01,
            0x00,
            0x31
        )
    }
}
