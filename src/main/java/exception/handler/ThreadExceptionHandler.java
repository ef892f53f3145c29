/*
 * Coroutine exception handler that, on Android API levels 26 and 27, passes a coroutine's
 * exception to the platform's uncaught-exception pre-handler, which it finds by reflection on
 * Thread. The reflective Method is looked up on first use and cached, so later calls skip
 * reflection. On other API levels, or when no pre-handler is found, handleException returns
 * without acting.
 */
package exception.handler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ThreadExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds `this` until the reflective lookup has run, then the result (possibly null).
    private volatile Object preHandler = this;
    public ThreadExceptionHandler() {
        // Registers under CoroutineExceptionHandler.Key so the coroutine context finds this
        // element as its exception handler.
        super(CoroutineExceptionHandler.Key);
    }

    private final Method loadPreHandler() {
        Object value = preHandler;
        if (value != this) return (Method) value;
        Method method;
        try {
            Method findMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Accepts only a public static method, because it is later invoked with a null
            // receiver.
            method = Modifier.isPublic(findMethod.getModifiers()) && Modifier.isStatic(findMethod.getModifiers())
                    ? findMethod
                    : null;
        } catch (Throwable t) {
            // Any lookup failure, such as the method not existing, caches null so the lookup is
            // not retried.
            method = null;
        }
        preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
        // The pre-handler is only called on API levels 26 and 27.
        int sdk = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.O > sdk || sdk >= Build.VERSION_CODES.P) return;
        Method method = loadPreHandler();
        uncaughtExceptionHandler = null;
        // Exceptions thrown by invoke propagate to the caller, as unchecked exceptions.
        Object uncaughtExceptionPreHandler;
        try {
            uncaughtExceptionPreHandler = method != null ? method.invoke(null) : null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        if ((uncaughtExceptionPreHandler instanceof Thread.UncaughtExceptionHandler)) {
            uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) uncaughtExceptionPreHandler;
        }
        // With no pre-handler, the method returns without handling the exception.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
