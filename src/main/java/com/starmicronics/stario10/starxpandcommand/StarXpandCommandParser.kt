/*
 * Turns a command string into printer bytes through a native parser, passing the emulation and
 * model names fixed at construction.
 */
package com.starmicronics.stario10.starxpandcommand

import app.printer.Emulation
import app.printer.PrinterModel
import app.printer.device.altName

class StarXpandCommandParser(emulation: Emulation, model: PrinterModel) {
    private val emulationName: String = when (emulation) {
        Emulation.EscPos -> "EscPos"
        Emulation.EscPosMobile -> "EscPosMobile"
        Emulation.StarDot -> "StarDot"
        Emulation.StarLine -> "StarLine"
        Emulation.StarGraphic -> "StarGraphic"
        Emulation.StarPRNT -> "StarPRNT"
        // Unknown maps to an empty name.
        Emulation.Unknown -> ""
    }
    /**
     * A null altName becomes an empty model name.
     */
    private val modelName: String = model.altName ?: ""

    fun parse(command: String): List<Byte> {
        // Runs on every call; the JVM ignores repeat loads of a library that is already loaded.
        System.loadLibrary("StarXpandCommandParser")

        // The native ByteArray is copied into a List<Byte>.
        return parseFromJni(command, emulationName, modelName).toList()
    }

    private external fun parseFromJni(command: String, emulationName: String, modelName: String): ByteArray
}
