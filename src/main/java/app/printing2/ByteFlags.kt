/*
 * Treats a byte as a set of bits, built from a Byte through unsigned, with bit0 to bit7 as
 * single-bit constants. includes is true when every bit of the argument is also set here. Equality
 * and hashing use only bits, so instances compare by value.
 */
package app.printing2

import app.usb.util.unsigned

internal class ByteFlags private constructor(val bits: Int) {
    constructor(b: Byte) : this(b.unsigned)

    fun includes(flags: ByteFlags): Boolean {
        // Example: bits 0b0101 intersected with bit2 (0b0100) gives 0b0100, equal to bit2, so
        // true; with bit1 the result is 0, so false.
        return intersect(flags) == flags
    }

    fun intersect(flags: ByteFlags): ByteFlags {
        return ByteFlags(flags.bits and this.bits)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ByteFlags) return false

        return bits == other.bits
    }

    override fun hashCode(): Int {
        return bits
    }

    override fun toString(): String {
        return "${ByteFlags::class.java.simpleName}(bits=0b${bits.toString(2)})"
    }

    companion object {
        val bit0 = ByteFlags(0x01)
        val bit1 = ByteFlags(0x02)
        val bit2 = ByteFlags(0x04)
        val bit3 = ByteFlags(0x08)
        val bit4 = ByteFlags(0x10)
        val bit5 = ByteFlags(0x20)
        val bit6 = ByteFlags(0x40)
        val bit7 = ByteFlags(0x80)
    }
}
