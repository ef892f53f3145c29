/*
 * Drives WifiPrinterPlugin through a FlutterEngine method channel and reduces each reply to a
 * string ("success: …", "error: <code>" or "notImplemented") that a test can compare. One test
 * listens on loopback port 9100 and checks the exact bytes printData sends. The other two cover a
 * connection with no listener and a method the plugin does not handle.
 */
package app.printing

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WifiPrinterPluginTest {
    private val channel = "io.klikit.enterprise.klikit_enterprise_app/WifiPrinterPlugin"

    /**
     * Each call builds a fresh engine with a new plugin and invokes one method on the plugin's
     * channel. The 20-second get turns a reply that never comes into a TimeoutException instead of
     * a hung test.
     */
    private fun call(method: String, args: Any?): String {
        val engine = FlutterEngine()
        engine.addPlugin(WifiPrinterPlugin())
        val answer = CompletableFuture<String>()
        engine.invokeMethod(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer.complete("success: $result") }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer.complete("error: $errorCode") }
            override fun notImplemented() { answer.complete("notImplemented") }
        })
        return answer.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun printDataSendsEveryByteInOrderToPort9100() {
        // These are 1300 values cycling through 0 to 255; index 1299, for example, gives 19.
        // toByte makes values above 127 negative (200 becomes -56), and the check below compares
        // those signed bytes.
        val numbers = (0 until 1300).map { it % 256 }
        val received = CompletableFuture<ByteArray>()
        // The listener is bound to loopback with a backlog of 1, and use closes it once the checks
        // finish.
        ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            thread { server.accept().use { received.complete(it.getInputStream().readBytes()) } }
            val answer = call("printData", mapOf("ip" to "127.0.0.1", "data" to numbers))
            assertEquals("success: Print operation completed successfully", answer)
            assertArrayEquals(numbers.map { it.toByte() }.toByteArray(), received.get(20, TimeUnit.SECONDS))
        }
    }

    @Test
    fun refusedConnectionAnswersPrintError() {
        assertEquals("error: PRINT_ERROR", call("printData", mapOf("ip" to "127.0.0.1", "data" to listOf(1, 2))))
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // A method other than printData, here printImage with no arguments, is answered with
        // notImplemented.
        assertEquals("notImplemented", call("printImage", null))
    }
}
