/*
 * Two helpers run a suspending block directly on the caller's thread. runCoroutine hands the
 * outcome to a completion continuation and applies the completion context's thread-local elements
 * only while the block runs. runWithCancellation instead completes a ScopeCoroutine, then returns
 * its value, throws its failure or reports suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

fun runCoroutine(
    block: (Any?, Continuation<Any?>) -> Any?,
    receiver: Any?,
    completion: Continuation<Any?>
) {
    val probedCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The completion's thread context elements cover only the synchronous part of the block
        // and are restored in finally, even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            block(receiver, probedCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (error: Throwable) {
        probedCompletion.resumeWithException(error)
        return
    }

    // A suspended block resumes the completion itself later, so resuming here as well would
    // complete it twice.
    if (result == COROUTINE_SUSPENDED) {
        return
    }

    probedCompletion.resume(result)
}

fun runWithCancellation(
    scopeSink: ScopeCoroutine<Any?>,
    receiver: Any?,
    block: (Any?, Continuation<Any?>) -> Any?
): Any? {
    val result = try {
        block(receiver, scopeSink)
    } catch (error: Throwable) {
        // Wrapping the exception lets makeCompletingOnce record it as the scope's final state
        // before it is rethrown below.
        CompletedExceptionally(error)
    }

    if (result != COROUTINE_SUSPENDED) {
        val state = scopeSink.makeCompletingOnce(result)
        // Still waiting for children: the caller is reported as suspended
        if (state != COMPLETING_WAITING_CHILDREN) {
            if (state is CompletedExceptionally) {
                throw state.cause
            }
            return state.unboxState()
        }
    }

    return COROUTINE_SUSPENDED
}
