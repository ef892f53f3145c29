/*
 * Returns a fixed three-byte barcode setup, and a three-byte data command whose last byte is the
 * caller's argument.
 */
package app.printer.commands

import app.printing2.ControlChar

abstract class BarcodeCommands {

    companion object Presets {
        fun barcodeSetup() = listOf<Byte>(ControlChar.GS.code, 0x61, 0x00)
        fun barcodeData(byte: Byte) = listOf(ControlChar.DLE.code, ControlChar.EOT.code, byte)
    }
}
