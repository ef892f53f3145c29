package app.coroutines.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * A Continuation that wraps a delegate and context but also implements CoroutineStackFrame
 * by delegating to the underlying continuation if it has that capability.
 */
private class ContinuationWrapper<T>(
    private val delegate: Continuation<T>,
    override val context: CoroutineContext
) : Continuation<T>, CoroutineStackFrame {
    /**
     * The caller frame is the delegate only when it is itself a stack frame, so debugger and
     * stack-trace walks continue through this wrapper.
     */
    override val callerFrame: CoroutineStackFrame?
        get() = delegate as? CoroutineStackFrame

    /**
     * This wrapper adds no frame of its own to recovered stack traces.
     */
    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: kotlin.Result<T>) {
        delegate.resumeWith(result)
    }
}
