/*
 * Removes every occurrence of the character whose code is the byte.
 */
package app.usb.util

fun String.removeChar(char: Byte): String {
    return this.replace(char.toInt().toChar().toString(), "")
}
