/*
 * Tests runCoroutine and runWithCancellation by passing suspend lambdas cast to a plain
 * two-argument form, and records every result the completion continuation receives. The
 * suppressions at the top of the file let it build ScopeCoroutine, which kotlinx.coroutines keeps
 * internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CoroutineUtilsTest {
    private val results = mutableListOf<Result<Any?>>()
    /**
     * Collects each resumption, so the tests can check both the result values and how often
     * completion ran.
     */
    private val completion = Continuation<Any?>(EmptyCoroutineContext) { results += it }

    /**
     * The cast relies on a one-parameter suspend lambda also being callable with its argument plus
     * a continuation, which is the form the tested functions take.
     */
    @Suppress("UNCHECKED_CAST")
    private fun block(body: suspend (Any?) -> Any?) = body as (Any?, Continuation<Any?>) -> Any?

    @Test
    fun runCoroutineCompletesOnceWithValueErrorOrLaterResume() {
        val failure = IllegalStateException("boom")
        runCoroutine(block { "r=$it" }, 1, completion)
        runCoroutine(block { throw failure }, 2, completion)
        var resumeLater: Continuation<String>? = null
        // This block suspends and keeps its continuation, so nothing reaches results until it is
        // resumed below.
        runCoroutine(block { suspendCoroutine<String> { resumeLater = it } + "!" }, 3, completion)
        assertEquals(listOf(Result.success("r=1"), Result.failure<Any?>(failure)), results)

        // Resuming completes the third coroutine with the appended text, and the size check shows
        // it completed only once.
        resumeLater!!.resume("late")
        assertEquals(Result.success("late!"), results.last())
        assertEquals(3, results.size)
    }

    @Test
    fun runWithCancellationReturnsValueRethrowsErrorOrReportsSuspended() {
        fun scope(): ScopeCoroutine<Any?> = ScopeCoroutine(EmptyCoroutineContext, completion)
        val failure = IllegalStateException("boom")
        // A value returned without suspending comes back directly, a thrown exception reaches the
        // caller unchanged, and a suspension yields the COROUTINE_SUSPENDED marker.
        assertEquals(7, runWithCancellation(scope(), null, block { 7 }))
        assertSame(failure, assertThrows(IllegalStateException::class.java) { runWithCancellation(scope(), null, block { throw failure }) })
        assertSame(COROUTINE_SUSPENDED, runWithCancellation(scope(), null, block { suspendCoroutine<Int> { } }))
    }
}
