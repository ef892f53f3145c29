/*
 * Attaches WifiPrinterPlugin to a FlutterEngine, invokes printData on the plugin's channel with an
 * ip and a list of byte values, and prints which Result callback answered.
 */
package examples

import app.printing.WifiPrinterPlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Start for W1: does the Flutter host's part (attach the plugin, deliver `printData`) and prints the answer.
 * mvn -B -q test -Dtest=WifiPrintExample -Dip=127.0.0.1 -Ddata=27,64,65,10
 */
@RunWith(RobolectricTestRunner::class)
class WifiPrintExample {
    @Test
    fun printData() {
        val ip = System.getProperty("ip", "127.0.0.1")
        // -Ddata is comma-separated decimal numbers, each trimmed, so "27, 64" also works; a
        // non-number throws NumberFormatException.
        val data = System.getProperty("data", "27,64,65,10").split(",").map { it.trim().toInt() }
        val engine = FlutterEngine()
        engine.addPlugin(WifiPrinterPlugin())
        // Whichever callback runs first completes the future, and later completions are ignored.
        val answer = CompletableFuture<String>()
        engine.invokeMethod("io.klikit.enterprise.klikit_enterprise_app/WifiPrinterPlugin", "printData",
            mapOf("ip" to ip, "data" to data), object : MethodChannel.Result {
                override fun success(result: Any?) { answer.complete("success: $result") }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    answer.complete("error: $errorCode $errorMessage")
                }
                override fun notImplemented() { answer.complete("notImplemented") }
            })
        // Blocks for up to 30 seconds, and get throws TimeoutException if no callback has run by
        // then.
        println("printData to $ip:9100 ${data.size} bytes -> ${answer.get(30, TimeUnit.SECONDS)}")
    }
}
