package examples

import app.barcode.PrinterBuilder
import app.barcode.StarXpandCommand
import app.printer.DiscoveryListener
import app.printer.Emulation
import app.printer.PrinterInformation
import app.printer.PrinterSession
import app.printer.SdkException
import app.printer.awaitIdling
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarDeviceDiscoveryManagerFactory
import com.starmicronics.stario10.StarIO10Logger
import com.starmicronics.stario10.discover
import devices.LanPrinter
import model.Alignment
import model.BarcodeParameter
import model.BarcodeType
import model.CutType
import model.QrCodeParameter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Start for S2-S7 on LAN: does the calling app's part against the stand-in printer (started here, on
 * 127.0.0.1, in the network namespace -Plan gives the run): turns the SDK's log on, discovers the printer,
 * opens it (in ESC/POS emulation when asked), listens to its events, prints a PrinterBuilder document,
 * closes, and prints what the printer received and what the SDK logged.
 * mvn -B -q test -Plan -Dtest=StarPrinterExample -Demulation=StarPRNT -Dtext=Hello -DcoverOpen=false
 */
@RunWith(RobolectricTestRunner::class)
class StarPrinterExample {
    @Test
    fun discoverOpenPrintClose() {
        val context = RuntimeEnvironment.getApplication()
        val escPos = System.getProperty("emulation", "StarPRNT") == "EscPos"
        StarIO10Logger.getInstance(context)
        StarIO10Logger.isLogging = true
        val printer = LanPrinter("TSP143IV (STR-001)", escPos).start().apply { started = true }
        try {
            val found = discover(context)
            println("discovered: " + found.map { "${it.connectionSettings.identifier} ${it.information?.model}" })

            // an app whose printer is set to ESC/POS says so; otherwise the discovered session is used
            val session = if (!escPos) found.first() else PrinterSession(
                PrinterInformation().apply { model = found.first().information!!.model; emulation = Emulation.EscPos },
                found.first().connectionSettings, context,
            )
            session.setCallback(object : DiscoveryListener() {
                override fun onStarted() = println("event: onStarted")
                override fun onFound(data: List<*>) = println("event: onFound " + String((data as List<Byte>).toByteArray()))
                override fun onError(e: SdkException) = println("event: onError $e")
                override fun onFinished() = println("event: onFinished")
            })
            session.openAsync().awaitIdling()
            println("opened: model ${session.information?.model}, emulation ${session.information?.emulation}")

            printer.coverOpen = System.getProperty("coverOpen", "false").toBoolean()
            val json = StarXpandCommand().addCommand(
                PrinterBuilder().alignment(Alignment.Center).bold(true).printText(System.getProperty("text", "Hello") + "\n")
                    .bold(false).printBarcode(BarcodeParameter("4901234567894", BarcodeType.Jan13))
                    .printQrCode(QrCodeParameter("https://example.com")).cut(CutType.Partial)
            ).serialize()
            try {
                session.sendCommandAsync(json).awaitIdling()
                println("printed: ${json.length} characters of document")
            } catch (e: SdkException) {
                println("print failed: $e")
            }
            printer.found("4901234567894".toByteArray())
            Thread.sleep(1500)
            printer.started = false
            Thread.sleep(1500)
            session.printStatusAsync().awaitIdling()
            println("closed")
        } finally {
            printer.close()
            StarIO10Logger.isLogging = false
        }
        val received = String(printer.received(), Charsets.UTF_8)
            .replace(Regex("[\\x00-\\x08\\x0b-\\x1f]")) { "<%02X>".format(it.value[0].code) }
        println("printer received ${printer.received().size} bytes on 9100:\n$received")
        val log = File(context.filesDir, "com.starmicronics.stario10/logs/log.txt").readLines()
        println("SDK log: ${log.size} lines, e.g.\n" + log.take(3).joinToString("\n"))
    }
}
