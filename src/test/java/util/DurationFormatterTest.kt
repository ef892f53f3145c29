/*
 * Checks that DurationFormatter.appendDuration writes signed durations in d/h/m/s/ms units into an
 * existing StringBuilder.
 */
package util

import org.junit.Assert.assertEquals
import org.junit.Test

class DurationFormatterTest {
    /**
     * The duration is appended after "took ", which checks that the existing builder content is
     * kept.
     */
    private fun format(ms: Long) = StringBuilder("took ").also { DurationFormatter.appendDuration(ms, it) }.toString()

    @Test
    fun appendsDurationInUnits() {
        // 3723045 ms is 3600000 + 120000 + 3000 + 45, which gives 1h 2m 3s 45ms.
        assertEquals("took +1h2m3s45ms", format(3723045))
    }

    @Test
    fun unitBoundariesZeroAndSign() {
        // Zero is written as a bare 0, with no sign or unit.
        assertEquals("took 0", format(0))
        assertEquals("took +105ms", format(105))
        assertEquals("took +59s999ms", format(59999))
        // Once a larger unit appears, every smaller unit is written too, even when it is zero.
        assertEquals("took +1m0s0ms", format(60000))
        assertEquals("took +1h0m0s0ms", format(3600000))
        assertEquals("took +1h0m1s5ms", format(3601005))
        assertEquals("took +1d0h0m0s0ms", format(86400000))
        // A negative duration takes a minus sign and starts at its largest nonzero unit.
        assertEquals("took -1s0ms", format(-1000))
    }
}
