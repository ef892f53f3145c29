/*
 * Invokes an undelivered-element callback for one element and turns any exception it throws into
 * an UndeliveredElementException. undeliveredHandler wraps the call as a Throwable handler that
 * ignores its argument. callUndeliveredElementOrReport runs the callback and hands any resulting
 * exception to the context's coroutine exception handling.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.undelivered

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

internal fun <E> undeliveredHandler(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit =
    { _ -> callUndeliveredElementOrReport(onUndeliveredElement, element, context) }

internal fun <E> callUndeliveredElementOrReport(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    context: CoroutineContext
) {
    // Passing null means any failure in the callback produces a new exception rather than a
    // suppressed one.
    val exception = runUndeliveredHandler(onUndeliveredElement, element, null)
    if (exception != null) {
        handleCoroutineException(context, exception)
    }
}

// A failure on top of an existing exception is attached to it as suppressed.
internal fun <E> runUndeliveredHandler(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    undeliveredElementException: UndeliveredElementException? = null
): UndeliveredElementException? {
    try {
        onUndeliveredElement(element)
    } catch (ex: Throwable) {
        // If the caught throwable is already the cause of the given exception, a new wrapper is
        // returned instead of attaching the throwable as suppressed to the exception it causes.
        if (undeliveredElementException == null || undeliveredElementException.cause === ex) {
            return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        }
        undeliveredElementException.addSuppressed(ex)
    }
    // When the callback succeeds, the incoming exception is returned unchanged, and that can be
    // null.
    return undeliveredElementException
}
