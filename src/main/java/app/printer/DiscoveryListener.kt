/*
 * Discovery callbacks, each one an empty no-op until a subclass overrides it.
 */
package app.printer

public abstract class DiscoveryListener {
    public open fun onStarted(): Unit {}
    public open fun onFound(data: List<*>): Unit {}
    public open fun onError(e: SdkException): Unit {}
    public open fun onFinished(): Unit {}
}
