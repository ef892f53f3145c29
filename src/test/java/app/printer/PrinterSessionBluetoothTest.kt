/*
 * Runs PrinterSession over Bluetooth against a bonded, emulated printer served through
 * Robolectric's Bluetooth shadows. Opening detects the model and emulation from the bonded device
 * name. An address outside the accepted range is not found, and an unreachable printer leaves no
 * socket open. Documents reach the printer between each emulation's job commands, paper out fails
 * the job, and closing frees the port. Each test builds its BluetoothPrinter through session or
 * directly, and the After hook closes it.
 */
package app.printer

import app.barcode.PrinterBuilder
import app.barcode.StarXpandCommand
import app.lan.BluetoothConnection
import com.starmicronics.stario10.InterfaceType
import devices.BluetoothPrinter
import devices.ReceiptPrinter
import devices.ShadowUnreachableSocket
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

/** S3, S4 and S6 over Bluetooth: the printer bonded and served through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
class PrinterSessionBluetoothTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Holds the last printer built, so unbond can close it; it stays null when a test built none.
     */
    private var link: BluetoothPrinter? = null
    /**
     * A single text line followed by a partial cut, serialized once and reused as the exact text
     * each print test searches for.
     */
    private val json = StarXpandCommand().addCommand(PrinterBuilder().printText("Hello\n").cut(CutType.Partial)).serialize()

    @After
    fun unbond() { link?.close() }

    /** A session for the bonded mC-Print3; an app whose printer runs in an ESC/POS emulation says so. */
    private fun session(emulation: Emulation, others: Map<String, String> = emptyMap(), address: String = "0011620A0B0C"): PrinterSession {
        // Built before the session, so the device is already bonded when the session opens; others
        // bonds further devices, given by address and name.
        link = BluetoothPrinter(ReceiptPrinter(emulation), others = others)
        val settings = ConnectionSettings(InterfaceType.Bluetooth, address)
        // For StarPRNT the constructor without information is used, so the model is detected on
        // open; other emulations pass model and emulation up front.
        return if (emulation == Emulation.StarPRNT) PrinterSession(settings, context) else PrinterSession(
            PrinterInformation().apply { model = PrinterModel.mC_Print3; this.emulation = emulation }, settings, context,
        )
    }

    @Test
    fun openDetectsModelAndEmulationFromBondedName() {
        val session = session(Emulation.StarPRNT)
        session.openAsync().awaitIdling()
        assertEquals(PrinterModel.mC_Print3, session.information?.model)
        assertEquals(Emulation.StarPRNT, session.information?.emulation)
        session.closeAsync().awaitIdling()
    }

    @Test
    fun openOfDeviceOutsideStarAddressesEndsInDeviceNotFound() {
        // A bonded device with this address and a matching-style name exists, yet opening still
        // fails with exactly this message.
        val session = session(Emulation.StarPRNT, others = mapOf("11:22:33:44:55:66" to "mC-Print3-445566"), address = "112233445566")
        val e = assertThrows(CommunicationException::class.java) { session.openAsync().awaitIdling() }
        assertEquals("Device not found.", e.message)
    }

    @Test
    @Config(shadows = [ShadowUnreachableSocket::class])
    fun openOfPrinterThatIsOffClosesEachSocketItTried() {
        // Built directly, without a session, while the socket shadow makes every connection
        // attempt fail.
        link = BluetoothPrinter(ReceiptPrinter(Emulation.StarPRNT))
        // Opens the connection class itself, below the session layer, with a timeout of 300.
        assertThrows(PrintException::class.java) { BluetoothConnection("0011620A0B0C").open(300) }
        // More than one socket is made, so open retries; the equal counts show each socket it
        // tried was closed.
        assertTrue(ShadowUnreachableSocket.made.get() > 1)
        assertEquals(ShadowUnreachableSocket.made.get(), ShadowUnreachableSocket.closed.get())
    }

    /** The document reaches the socket between the job commands of the emulation's driver, sent once its status checks passed. */
    private fun print(emulation: Emulation, before: String, after: String) {
        val session = session(emulation)
        session.openAsync().awaitIdling()
        session.sendCommandAsync(json).awaitIdling()
        session.closeAsync().awaitIdling()
        // Read after close, so it holds everything sent during the session.
        val received = String(link!!.printer.received(), Charsets.UTF_8)
        // If the expected sequence is missing, the message shows what did arrive.
        assertTrue(received, received.contains(before + json + after))
    }

    @Test
    fun printStarModel() = print(Emulation.StarPRNT, "\u001b\u001d\u0003\u0003\u0000\u0000", "\u0017\u001b\u001d\u0003\u0004\u0000\u0000")

    @Test
    fun printEscPosEmulation() = print(Emulation.EscPos, "\u001b\u001d\u0003\u0003\u0000\u0000", "\u001b\u001d\u0003\u0001\u0000\u0000")

    /**
     * StarPRNT and ESC/POS share the opening job command and differ in the closing one; the mobile
     * emulation uses different commands on both sides.
     */
    @Test
    fun printEscPosMobileEmulation() = print(Emulation.EscPosMobile, "\u001b\u001c\u0015\u0005\u0000\u0000", "\u001b\u001c\u0015\u0006\u0000\u0000")

    @Test
    fun printWithPaperEmptyOnMobileEndsInDeviceException() {
        val session = session(Emulation.EscPosMobile)
        session.openAsync().awaitIdling()
        // The paper runs out after the session opened, so the failure comes from the status checks
        // made for the print job.
        link!!.printer.paperEmpty = true
        val e = assertThrows(DeviceException::class.java) { session.sendCommandAsync(json).awaitIdling() }
        assertEquals(ErrorCode.DeviceHasError, e.errorCode)
        session.closeAsync().awaitIdling()
    }

    @Test
    fun closeReleasesPortForNextOpen() {
        val session = session(Emulation.StarPRNT)
        session.openAsync().awaitIdling()
        session.closeAsync().awaitIdling()
        // Closing removes the port from the registry, and a second open and print on the same
        // session must still succeed.
        assertNull(PortRegistry.findPort(InterfaceType.Bluetooth, "0011620A0B0C"))
        session.openAsync().awaitIdling()
        session.sendCommandAsync(json).awaitIdling()
        session.closeAsync().awaitIdling()
    }
}
