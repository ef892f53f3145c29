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
import devices.BluetoothPrinter
import devices.LanPrinter
import devices.ReceiptPrinter
import devices.ShadowUsbPrinterConnection
import devices.attachUsbDevices
import devices.usbDevice
import model.Alignment
import model.BarcodeParameter
import model.BarcodeType
import model.CutType
import model.QrCodeParameter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.Closeable
import java.io.File

/**
 * Start for S2-S7: does the calling app's part against the stand-in printer, on the LAN (started here, on
 * 127.0.0.1, in the network namespace -Plan gives the run), bonded over Bluetooth or attached as a USB
 * host device (through Robolectric's shadows): turns the SDK's log on, discovers the printer, opens it
 * (in an ESC/POS emulation when asked), listens to its events, prints a PrinterBuilder document, closes,
 * and prints what the printer received and what the SDK logged.
 * mvn -B -q test -Plan -Dtest=StarPrinterExample -Demulation=StarPRNT -Dtext=Hello -DcoverOpen=false
 * mvn -B -q test -Dtest=StarPrinterExample -Dinterface=Bluetooth -Demulation=EscPosMobile -Dtext=Hello
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUsbPrinterConnection::class])
class StarPrinterExample {
    @Test
    fun discoverOpenPrintClose() {
        val context = RuntimeEnvironment.getApplication()
        val type = InterfaceType.valueOf(System.getProperty("interface", "Lan"))
        val emulation = Emulation.valueOf(System.getProperty("emulation", "StarPRNT"))
        // The logger is set up with the context before logging is turned on. The log file read at
        // the end is under this context's filesDir.
        StarIO10Logger.getInstance(context)
        StarIO10Logger.isLogging = true
        // line is what finally closes. For USB it is a no-op, because the shadow connection has no
        // thread to stop.
        val (printer, line) = when (type) {
            InterfaceType.Bluetooth -> ReceiptPrinter(emulation).let { it to BluetoothPrinter(it) }
            // The printer is set before the device is attached, so the connection the SDK opens
            // later has a printer to answer.
            InterfaceType.Usb -> ReceiptPrinter(emulation).also { ShadowUsbPrinterConnection.printer = it } to
                Closeable { }.also { attachUsbDevices(usbDevice("2580012345")) }
            else -> LanPrinter("TSP143IV (STR-001)", emulation == Emulation.EscPos).start().let { it to it }
        }
        printer.started = true
        try {
            // found.first() below throws NoSuchElementException when nothing was discovered.
            val found = discover(context, listOf(type))
            println("discovered: " + found.map { "${it.connectionSettings.identifier} ${it.information?.model}" })

            // an app whose printer is set to an ESC/POS emulation says so; otherwise the discovered session is used
            val session = if (emulation == Emulation.StarPRNT) found.first() else PrinterSession(
                PrinterInformation().apply { model = found.first().information!!.model; this.emulation = emulation },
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

            // This is set after opening and before printing, so the open itself is unaffected.
            printer.coverOpen = System.getProperty("coverOpen", "false").toBoolean()
            val json = StarXpandCommand().addCommand(
                PrinterBuilder().alignment(Alignment.Center).bold(true).printText(System.getProperty("text", "Hello") + "\n")
                    .bold(false).printBarcode(BarcodeParameter("4901234567894", BarcodeType.Jan13))
                    .printQrCode(QrCodeParameter("https://example.com")).cut(CutType.Partial)
            ).serialize()
            // A failed print is only reported, so events, close and the output below still run.
            try {
                session.sendCommandAsync(json).awaitIdling()
                println("printed: ${json.length} characters of document")
            } catch (e: SdkException) {
                println("print failed: $e")
            }
            printer.found("4901234567894".toByteArray())
            // The 1.5 s pauses give the session time to deliver events before the next change and
            // before closing.
            Thread.sleep(1500)
            printer.started = false
            Thread.sleep(1500)
            session.closeAsync().awaitIdling()
            println("closed")
        } finally {
            line.close()
            StarIO10Logger.isLogging = false
        }
        val received = String(printer.received(), Charsets.UTF_8)
            .replace(Regex("[\\x00-\\x08\\x0b-\\x1f]")) { "<%02X>".format(it.value[0].code) }
        println("printer received ${printer.received().size} bytes:\n$received")
        // readLines throws if the SDK wrote no log.
        val log = File(context.filesDir, "com.starmicronics.stario10/logs/log.txt").readLines()
        println("SDK log: ${log.size} lines, e.g.\n" + log.take(3).joinToString("\n"))
    }
}
