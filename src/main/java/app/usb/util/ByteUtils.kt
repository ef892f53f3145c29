package app.usb.util

/** The byte read as an unsigned value, 0..255. */
val Byte.unsigned: Int get() = toInt() and 0xFF
