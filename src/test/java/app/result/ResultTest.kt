/*
 * Checks that Result.of gives a success that holds its value and no error, and that a Failure
 * always yields a failed result with no value and that same Failure instance.
 */
package app.result

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ResultTest {
    @Test
    fun successCarriesTheValueAndFailureTheError() {
        val ok = Result.of("x")
        assertTrue(ok.isSuccess())
        assertEquals("x", ok.getValue())
        assertNull(ok.getError())
        val failure = Failure(2001, "closed")
        // Handing a Failure to success must still give a failed result, so both factories go
        // through the same checks.
        for (failed in listOf(Result.failure(failure), Result.success(failure))) {
            assertFalse(failed.isSuccess())
            assertNull(failed.getValue())
            assertSame(failure, failed.getError())
        }
    }
}
