/*
 * Tests PrinterSession over USB in two ways. One is as a host device, attached through
 * Robolectric's USB shadows, with its replies fed in by ShadowUsbPrinterConnection. The other is
 * as an accessory. The tests cover model and emulation detection, printing between the driver's
 * job commands, a missing permission ending in UsbUnavailable, and port release on close. The
 * After hook closes any accessory and clears the shadow's printer, so neither carries over into
 * the next test.
 */
package app.printer

import app.barcode.PrinterBuilder
import app.barcode.StarXpandCommand
import app.lan.UsbAccessoryPrinter
import com.starmicronics.stario10.InterfaceType
import devices.AccessoryPrinter
import devices.ReceiptPrinter
import devices.ShadowUsbPrinterConnection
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
import org.robolectric.annotation.Config

/**
 * S3, S4 and S6 over USB, host device and accessory, set up through Robolectric's USB shadows; a host
 * device's answers reach the app through ShadowUsbPrinterConnection.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUsbPrinterConnection::class])
class PrinterSessionUsbTest {
    private val context = RuntimeEnvironment.getApplication()
    private var accessory: AccessoryPrinter? = null
    private val json = StarXpandCommand().addCommand(PrinterBuilder().printText("Hello\n").cut(CutType.Partial)).serialize()

    @After
    fun detach() {
        accessory?.close()
        ShadowUsbPrinterConnection.printer = null
    }

    /**
     * Each test opens the same USB identifier, which is also the serial given to the attached
     * device.
     */
    private fun session() = PrinterSession(ConnectionSettings(InterfaceType.Usb, "2580012345"), context)

    @Test
    fun openDeviceDetectsModelAndEmulationThenCloseReleasesPort() {
        // Attached before the session is created, so opening can find it.
        attachUsbDevices(usbDevice("2580012345"))
        val session = session()
        session.openAsync().awaitIdling()
        assertEquals(PrinterModel.TSP100IV, session.information?.model)
        assertEquals(Emulation.StarPRNT, session.information?.emulation)
        session.closeAsync().awaitIdling()
        assertNull(PortRegistry.findPort(InterfaceType.Usb, "2580012345"))
    }

    /** The document reaches the printer between the Star driver's job commands, sent once its status checks passed. */
    private fun print(printer: ReceiptPrinter) {
        val session = session()
        session.openAsync().awaitIdling()
        // The model check runs on both the device path and the accessory path.
        assertEquals(PrinterModel.TSP100IV, session.information?.model)
        session.sendCommandAsync(json).awaitIdling()
        session.closeAsync().awaitIdling()
        val received = String(printer.received(), Charsets.UTF_8)
        assertTrue(received, received.contains("\u001b\u001d\u0003\u0003\u0000\u0000$json\u0017\u001b\u001d\u0003\u0004\u0000\u0000"))
        // The port must be released after close on both paths.
        assertNull(PortRegistry.findPort(InterfaceType.Usb, "2580012345"))
    }

    @Test
    fun printOverDevice() {
        attachUsbDevices(usbDevice("2580012345"))
        // The shadow routes the host connection's traffic to this printer, whose received bytes
        // print then checks.
        print(ReceiptPrinter(Emulation.StarPRNT).also { ShadowUsbPrinterConnection.printer = it })
    }

    /**
     * The accessory wraps the printer; its inner printer is passed in so print can read what
     * arrived.
     */
    @Test
    fun printOverAccessory() = print(AccessoryPrinter(ReceiptPrinter(Emulation.StarPRNT)).also { accessory = it }.printer)

    @Test
    fun openWithoutPermissionEndsInUsbUnavailable() {
        // With granted false the accessory has no USB permission, so opening fails with a
        // PrinterException carrying UsbUnavailable.
        accessory = AccessoryPrinter(ReceiptPrinter(Emulation.StarPRNT), granted = false)
        val e = assertThrows(PrinterException::class.java) { session().openAsync().awaitIdling() }
        assertEquals(ErrorCode.UsbUnavailable, e.errorCode)
    }

    @Test
    fun reopenedAccessoryLeavesTheOldReadLoopStopped() {
        accessory = AccessoryPrinter(ReceiptPrinter(Emulation.StarPRNT))
        // reader names the private field of UsbAccessoryPrinter that holds its read loop's
        // control; 1000 is the open timeout.
        assertReopenLeavesOldLoopStopped(UsbAccessoryPrinter("2580012345", context), "reader", 1000)
    }
}
