package app.printer

import app.barcode.PrinterBuilder
import app.barcode.StarXpandCommand
import com.starmicronics.stario10.InterfaceType
import devices.AccessoryPrinter
import devices.ReceiptPrinter
import devices.attachUsbDevices
import devices.usbDevice
import model.CutType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** S3, S4 and S6 over USB, host device and accessory, set up through Robolectric's USB shadows. */
@RunWith(RobolectricTestRunner::class)
class PrinterSessionUsbTest {
    private val context = RuntimeEnvironment.getApplication()
    private var accessory: AccessoryPrinter? = null
    private val json = StarXpandCommand().addCommand(PrinterBuilder().printText("Hello\n").cut(CutType.Partial)).serialize()

    @After
    fun detach() { accessory?.close() }

    private fun session() = PrinterSession(ConnectionSettings(InterfaceType.Usb, "2580012345"), context)

    @Test
    fun openDeviceDetectsModelAndEmulationThenCloseReleasesPort() {
        attachUsbDevices(usbDevice("2580012345"))
        val session = session()
        session.openAsync().awaitIdling()
        assertEquals(PrinterModel.TSP100IV, session.information?.model)
        assertEquals(Emulation.StarPRNT, session.information?.emulation)
        session.printStatusAsync().awaitIdling()
        assertNull(PortRegistry.findPort(InterfaceType.Usb, "2580012345"))
    }

    @Test
    fun openAccessoryPrintAndClose() {
        accessory = AccessoryPrinter(ReceiptPrinter(Emulation.StarPRNT))
        val session = session()
        session.openAsync().awaitIdling()
        assertEquals(PrinterModel.TSP100IV, session.information?.model)
        session.sendCommandAsync(json).awaitIdling()
        session.printStatusAsync().awaitIdling()
        val received = String(accessory!!.printer.received(), Charsets.UTF_8)
        assertTrue(received, received.contains("\u001b\u001d\u0003\u0003\u0000\u0000$json\u0017\u001b\u001d\u0003\u0004\u0000\u0000"))
        assertNull(PortRegistry.findPort(InterfaceType.Usb, "2580012345"))
    }

    @Test
    fun openWithoutPermissionEndsInUsbUnavailable() {
        accessory = AccessoryPrinter(ReceiptPrinter(Emulation.StarPRNT), granted = false)
        val e = assertThrows(PrinterException::class.java) { session().openAsync().awaitIdling() }
        assertEquals(ErrorCode.UsbUnavailable, e.errorCode)
    }
}
