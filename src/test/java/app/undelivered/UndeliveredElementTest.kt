/*
 * Checks what happens when a callback for an element that was never delivered fails.
 * undeliveredHandler wraps the callback's exception in one that names the element and reports it
 * to the context's CoroutineExceptionHandler; a callback that returns normally reports nothing.
 * runUndeliveredHandler, when an exception is already held, adds a later failure to it as
 * suppressed, unless the failure rethrows the held exception's cause.
 */
package app.undelivered

import kotlinx.coroutines.CoroutineExceptionHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class UndeliveredElementTest {
    @Test
    fun handlerFailureIsWrappedAndReportedToTheContext() {
        val reported = mutableListOf<Throwable>()
        val context = CoroutineExceptionHandler { _, e -> reported += e }
        val failure = IllegalStateException("lost")
        // undeliveredHandler returns a function that is called with the cancellation cause; only
        // e1's callback throws.
        undeliveredHandler<String>({ throw failure }, "e1", context)(RuntimeException("cancelled"))
        undeliveredHandler<String>({ }, "e2", context)(RuntimeException("cancelled"))

        // Only e1's failure reaches the handler: its message names the element, and its cause is
        // the exception the callback threw.
        val reportedException = reported.single()
        assertEquals("Exception in undelivered element handler for e1", reportedException.message)
        assertSame(failure, reportedException.cause)
    }

    @Test
    fun laterFailuresAreSuppressedUnlessTheyRethrowTheCause() {
        val first = IllegalStateException("first")
        val held = UndeliveredElementException("held", first)
        val second = IllegalArgumentException("second")
        assertSame(held, runUndeliveredHandler<Int>({ throw second }, 1, held))
        assertEquals(listOf(second), held.suppressed.toList())

        // Throwing the held exception's own cause produces a new wrapper around it instead of
        // adding it to held as suppressed.
        val rewrapped = runUndeliveredHandler<Int>({ throw first }, 2, held)
        assertNotSame(held, rewrapped)
        assertSame(first, rewrapped!!.cause)
    }
}
