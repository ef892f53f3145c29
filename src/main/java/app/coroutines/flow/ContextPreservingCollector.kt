@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.flow

import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlin.coroutines.CoroutineContext

/**
 * An internal implementation of [FlowCollector] that wraps another collector and
 * ensures that each emitted value is processed within a specified [CoroutineContext].
 */
private class ContextPreservingCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {

    /**
     * Computed once per collector from the fixed context, not on every emit.
     */
    private val threadContext = threadContextElements(context)

    // Created once and reused for every emitted value
    private val emitBlock: suspend (T) -> Unit = { collector.emit(it) }

    override suspend fun emit(value: T) {
        // Each value is passed to the collector inside the stored context without redispatching,
        // with that context's thread elements applied for the call.
        withContextUndispatched(context, value, threadContext, emitBlock)
    }
}
