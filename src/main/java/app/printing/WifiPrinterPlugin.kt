/*
 * Receives "printData" calls from Flutter, turns the number list into bytes and hands a PrintTask
 * to a PrintQueue. The Flutter result is answered later, through the task's callback, when the
 * queue's worker finishes the job. The channel is built on attach with a background task queue,
 * and detach removes the handler.
 */
package app.printing

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.StandardMethodCodec

class WifiPrinterPlugin : FlutterPlugin, MethodCallHandler {
    private val channelName = "io.klikit.enterprise.klikit_enterprise_app/WifiPrinterPlugin"
    private lateinit var channel: MethodChannel
    /**
     * A single worker sends queued jobs one at a time, in the order they arrive.
     */
    private val printQueue: PrintQueue = PrintQueue()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // With this task queue, onMethodCall runs on a background thread instead of the platform
        // thread.
        val taskQueue = flutterPluginBinding.binaryMessenger.makeBackgroundTaskQueue()
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            channelName,
            StandardMethodCodec.INSTANCE,
            taskQueue
        )
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "printData" -> {
                // A missing argument makes !! throw, and the exception leaves onMethodCall.
                val ipAddress: String = call.argument("ip")!!
                val intList: Iterable<Number> = call.argument<Iterable<Number>>("data")!!
                // Each number keeps only its low 8 bits, so 255 becomes -1 and 256 becomes 0.
                val data: ByteArray = intList.map { it.toInt().toByte() }.toByteArray()

                val printTask = PrintTask(ipAddress, data, ResultCallback(result))
                printQueue.enqueue(printTask)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Turns the Boolean outcome into a success message or a PRINT_ERROR error. The queue's worker
     * thread calls it.
     */
    private class ResultCallback(private val result: MethodChannel.Result) : ((Boolean) -> Unit) {
        override fun invoke(success: Boolean) {
            if (success) {
                result.success("Print operation completed successfully")
            } else {
                result.error("PRINT_ERROR", "Error occurred during printing", null)
            }
        }
    }
}
