/*
 * Tests PrinterSession over LAN against a printer served locally on 127.0.0.1. It covers model and
 * emulation detection, failure when nothing answers or the port refuses, printing in both
 * emulations, a cover-open status error, and discovery events reaching the listener. It also
 * covers port release on close and the lower-level emulation and port classes. The top-level
 * helpers idleUntil, awaitIdling and assertReopenLeavesOldLoopStopped are also used by the
 * Bluetooth and USB tests in this package. Each test records its printer so the After hook closes
 * it.
 */
package app.printer

import android.os.Looper
import app.barcode.PrinterBuilder
import app.barcode.StarXpandCommand
import app.lan.BaseConnection
import app.lan.LanPort
import app.printing2.ReceiveControl
import com.starmicronics.stario10.InterfaceType
import devices.LanPrinter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import model.CutType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import printer.emulation.LanEscPosEmulation
import printer.emulation.LanStarEmulation
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Runs the main looper as Android would (LanPort and discovery post to the main thread) until [done]. */
fun idleUntil(done: () -> Boolean) {
    // Gives up after 60 seconds of wall time, so work that never completes fails the test instead
    // of hanging it.
    val end = System.currentTimeMillis() + 60_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each pass runs the work queued on the main looper, and the short sleep lets background
        // threads make progress between passes.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/**
 * Waits for completion by idling the looper; await then returns at once, or rethrows the
 * deferred's exception, which is how tests see failures.
 */
fun <T> Deferred<T>.awaitIdling(): T {
    idleUntil { isCompleted }
    return runBlocking { await() }
}

/** Opens [port], closes and opens it again: the stop control (private field [control]) of the first read loop stays stopped. */
fun assertReopenLeavesOldLoopStopped(port: BaseConnection, control: String, timeout: Int) {
    // Read by reflection because the read loop's control is private to the port.
    val field = port.javaClass.getDeclaredField(control).apply { isAccessible = true }
    port.open(timeout)
    // Taken before closing, so it still refers to the first loop's control even if reopening
    // stores a new one.
    val old = field.get(port) as ReceiveControl
    port.close()
    port.open(timeout)
    // The first loop's control must still report stopped after the second open.
    assertTrue(old.isStopped())
    port.close()
}

/** S3-S6 on LAN, each against the stand-in printer on 127.0.0.1 (run in a network namespace with a site-local network). */
@RunWith(RobolectricTestRunner::class)
class PrinterSessionLanTest {
    private val context = RuntimeEnvironment.getApplication()
    private var printer: LanPrinter? = null
    private val json = StarXpandCommand().addCommand(PrinterBuilder().printText("Hello\n").cut(CutType.Partial)).serialize()

    @After
    fun stopPrinter() { printer?.close() }

    /**
     * Starts the printer under the given name and emulation, and records it for the After hook.
     */
    private fun start(escPos: Boolean) = LanPrinter("TSP143IV (STR-001)", escPos).start().also { printer = it }

    /** The app's session: the model is detected, unless the app says its printer runs in ESC/POS emulation. */
    private fun session(escPos: Boolean) = if (escPos) PrinterSession(
        PrinterInformation().apply { model = PrinterModel.TSP100IV; emulation = Emulation.EscPos },
        ConnectionSettings(InterfaceType.Lan, "127.0.0.1"), context,
    ) else PrinterSession(ConnectionSettings(InterfaceType.Lan, "127.0.0.1"), context)

    @Test
    fun openDetectsModelAndEmulation() {
        start(escPos = false)
        val session = session(escPos = false)
        session.openAsync().awaitIdling()
        assertEquals(PrinterModel.TSP100IV, session.information?.model)
        assertEquals(Emulation.StarPRNT, session.information?.emulation)
        session.closeAsync().awaitIdling()
    }

    @Test
    fun openWithoutPrinterEndsInDeviceNotFound() {
        // No printer was started, so nothing answers and opening fails with exactly this message.
        val e = assertThrows(CommunicationException::class.java) { session(escPos = false).openAsync().awaitIdling() }
        assertEquals("Device not found.", e.message)
    }

    @Test
    fun openOfRefusedPortFails() {
        // The printer exists but is not listening, so connection attempts are refused.
        printer = LanPrinter("TSP143IV (STR-001)", escPos = false).start(listening = false)
        // Android reports the refusal (ECONNREFUSED) as TimeoutException, the JVM's socket as a plain failure
        val e = assertThrows(PrintException::class.java) { session(escPos = false).openAsync().awaitIdling() }
        assertEquals("Open failed.", e.message)
    }

    private fun print(escPos: Boolean) {
        val printer = start(escPos)
        val session = session(escPos)
        session.openAsync().awaitIdling()
        session.sendCommandAsync(json).awaitIdling()
        session.closeAsync().awaitIdling()
        // the document (the parser stand-in's bytes) between the driver's job commands, which it
        // sends only once the status checks before passed, and returns once those after passed
        val end = if (escPos) "\u001b\u001d\u0003\u0001\u0000\u0000" else "\u0017\u001b\u001d\u0003\u0004\u0000\u0000"
        val received = String(printer.received(), Charsets.UTF_8)
        // The same opening bytes precede the document in both emulations; only the closing
        // sequence differs.
        assertTrue(received, received.contains("\u001b\u001d\u0003\u0003\u0000\u0000$json$end"))
    }

    @Test
    fun printStarModel() = print(escPos = false)

    @Test
    fun printEscPosModel() = print(escPos = true)

    @Test
    fun printWithCoverOpenEndsInDeviceException() {
        val printer = start(escPos = true)
        val session = session(escPos = true)
        session.openAsync().awaitIdling()
        // The cover opens after the session is already open, so the failure comes from the status
        // check made before sending.
        printer.coverOpen = true
        val e = assertThrows(DeviceException::class.java) { session.sendCommandAsync(json).awaitIdling() }
        assertEquals(ErrorCode.DeviceHasError, e.errorCode)
        session.closeAsync().awaitIdling()
        // The document never reached the printer, which shows the status check ran before sending.
        assertFalse(String(printer.received(), Charsets.UTF_8).contains(json))
    }

    private fun events(escPos: Boolean) {
        // The printer is marked started before the session opens, and the listener's first event
        // must be onStarted.
        val printer = start(escPos).apply { started = true }
        val session = session(escPos)
        // A blocking queue, because callbacks can arrive on other threads; each poll waits up to
        // 10 seconds for the next event.
        val events = LinkedBlockingQueue<String>()
        session.setCallback(object : DiscoveryListener() {
            override fun onStarted() { events.add("started") }
            // The found data arrives as a list of bytes and is turned back into text for
            // comparison.
            override fun onFound(data: List<*>) { events.add("found " + String((data as List<Byte>).toByteArray())) }
            override fun onFinished() { events.add("finished") }
        })
        session.openAsync().awaitIdling()
        assertEquals("started", events.poll(10, TimeUnit.SECONDS))
        printer.found("4901234567894".toByteArray())
        assertEquals("found 4901234567894", events.poll(10, TimeUnit.SECONDS))
        // Clearing started on the printer is what must lead the listener to hear onFinished.
        printer.started = false
        assertEquals("finished", events.poll(10, TimeUnit.SECONDS))
        session.closeAsync().awaitIdling()
    }

    @Test
    fun listenerHearsStarModelEvents() = events(escPos = false)

    @Test
    fun listenerHearsEscPosModelEvents() = events(escPos = true)

    @Test
    fun closeReleasesPortForNextOpen() {
        start(escPos = false)
        val session = session(escPos = false)
        session.openAsync().awaitIdling()
        session.closeAsync().awaitIdling()
        // Closing removes the port from the registry, and the same session must be able to open
        // and print again.
        assertNull(PortRegistry.findPort(InterfaceType.Lan, "127.0.0.1"))
        session.openAsync().awaitIdling()
        session.sendCommandAsync(json).awaitIdling()
        session.closeAsync().awaitIdling()
    }

    /** A status request whose answer on 9101 is in the printer's other emulation fails, and closes each connection it opened there. */
    private fun statusOfOtherEmulation(escPos: Boolean) {
        // The printer runs in the emulation opposite to the one whose status request is made.
        val printer = start(escPos = !escPos)
        // Works on LanPort and the emulation classes directly, without PrinterSession.
        val port = LanPort("127.0.0.1").apply { open(5000) }
        val emulation = if (escPos) LanEscPosEmulation(port) else LanStarEmulation(port, bluetoothCapable = false)
        // fetchStatus is a suspend call, so it runs on the IO dispatcher and is awaited while the
        // main looper keeps idling.
        assertThrows(SdkException::class.java) { CoroutineScope(Dispatchers.IO).async { emulation.fetchStatus(1000) }.awaitIdling() }
        port.close()
        // Gives the printer time to register the closed connections before its tally under 9101
        // must be back to 0.
        Thread.sleep(200)
        assertEquals(0, printer.connections[9101])
    }

    @Test
    fun escPosStatusOfStarPrinterClosesItsConnection() = statusOfOtherEmulation(escPos = true)

    @Test
    fun starStatusOfEscPosPrinterClosesItsConnections() = statusOfOtherEmulation(escPos = false)

    @Test
    fun starFrameAfterAnswersThatAreNoFrameIsReadOnce() {
        start(escPos = false)
        val port = LanPort("127.0.0.1").apply { open(5000) }
        val emulation = LanStarEmulation(port, bluetoothCapable = true)
        // three escape record requests, whose 8-byte answers are no Star frame, then a status request
        val record = listOf<Byte>(0x1b, 0x1d, 0x03, 0x00, 0x00, 0x00)
        // All four requests go out in one write, so their answers arrive back to back.
        emulation.write(record + record + record + listOf<Byte>(0x1b, 0x1e, 0x42, 0x31), 1000)
        var fields = emptyList<Byte>()
        // Polls read while idling until bytes arrive; the three answers that are not frames must
        // be skipped and only the status frame returned.
        idleUntil { emulation.read(1024).also { fields = it }.isNotEmpty() }
        assertEquals(listOf<Byte>(0x1b, 0x1e, 0x42, 0x31, 0x00), fields)
        // After a pause, a second read returns nothing, so the frame was delivered only once.
        Thread.sleep(200)
        assertEquals(emptyList<Byte>(), emulation.read(1024))
        port.close()
    }

    @Test
    fun reopenedPortLeavesTheOldReceiveLoopStopped() {
        start(escPos = false)
        // receiver names the private field of LanPort that holds its read loop's control; 5000 is
        // the open timeout.
        assertReopenLeavesOldLoopStopped(LanPort("127.0.0.1"), "receiver", 5000)
    }
}
