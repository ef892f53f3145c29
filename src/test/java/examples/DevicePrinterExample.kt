/*
 * Drives two printing paths from the caller's side and prints what each end got. A
 * DevicePrinterService gets canned answers keyed by method name, is wrapped through
 * NeoPrinterService.Stub.asInterface and called, and records each call in service.requests. Then
 * the PrintConfig singleton is created, and text, three command bytes and the bitmap go out
 * through PrinterUtils while PortManager's sent list is polled.
 */
package examples

import android.graphics.Bitmap
import android.graphics.Color
import app.printer.PrintConfig
import app.printport.PortManager
import devices.DevicePrinterService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import printer.util.HexUtils
import printer.util.PrinterUtils
import printer2.NeoPrinterService

/**
 * Start for I1 and I2: does the calling app's part against the device's printer service and port
 * (stand-ins) and prints what they received and answered.
 * mvn -B -q test -Dtest=DevicePrinterExample -Dtext="Hello" -Dqr=https://example.com -Dmodel=D4-503
 */
@RunWith(RobolectricTestRunner::class)
class DevicePrinterExample {
    @Test
    fun printOnTheDevicePrinter() {
        val text = System.getProperty("text", "Hello")
        val qr = System.getProperty("qr", "https://example.com")
        // A 16 by 2 image filled black gives both bitmap calls a tiny image in which every pixel
        // is dark.
        val bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }

        val service = DevicePrinterService(NeoPrinterService.DESCRIPTOR)
        service.answers["getModelName"] = System.getProperty("model", "D4-503")
        service.answers["getPrinterStatus"] = 0
        val printer = NeoPrinterService.Stub.asInterface(service)
        printer.printTextLine(0, text, null)
        printer.printQrCode(0, qr, 6, null)
        printer.printBitmap(0, bitmap, 0, null)
        println("status: ${printer.getPrinterStatus(0)}, model: ${printer.getModelName(0)}")
        printer.cutPaper(0)
        println("service received: ${service.requests}")

        val port = PortManager.getInstance()
        PrintConfig.getInstance(RuntimeEnvironment.getApplication())
        PrinterUtils.sendData(text.toByteArray(), null, 1)
        PrinterUtils.sendCommands(null, 0x1b, 0x64, 0x03)
        PrinterUtils.sendBitmap(bitmap, null, 0)
        // Waits at most 10 seconds for the three sends to show up in port.sent, then prints
        // whatever arrived, so a missing send ends the wait instead of hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (port.sent.size < 3 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        port.sent.forEach { println("port received: ${HexUtils.bytesToHexString(it)}") }
    }
}
