/*
 * Returns a 51-byte block: one leading byte followed by 50 zero bytes.
 */
package app.printer.commands

abstract class BlankLineCommands {

    companion object Presets {
        fun blankLines(): List<Byte> {
            val buffer = mutableListOf<Byte>()
            buffer += 0x32  // 2 in ASCII
            for (i in 0 until 50) buffer += 0x00
            return buffer
        }
    }
}
