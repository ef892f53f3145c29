package com.starmicronics.stario10

import android.content.Context
import app.printer.PrinterDiscoverer
import app.printer.PrinterModel
import app.printer.PrinterSession
import app.printer.idleUntil
import devices.LanPrinter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The calling app's discovery: [types] (LAN unless told) for one second; returns the printers reported before it stopped. */
fun discover(context: Context, types: List<InterfaceType> = listOf(InterfaceType.Lan)): List<PrinterSession> {
    // Filled from the listener's callback; it is returned only after the wait below, so it holds
    // every printer reported before the stop.
    val found = mutableListOf<PrinterSession>()
    var stopped = false
    StarDeviceDiscoveryManagerFactory.create(types, context).apply {
        setListener(object : PrinterDiscoverer.Listener {
            override fun onDeviceFound(session: PrinterSession) { found.add(session) }
            override fun onStopped() { stopped = true }
        })
        // Stops discovery after one second, which is what ends the wait on stopped.
        setLimit(1000)
        start()
    }
    // The wait is on onStopped, not on the first printer found, so printers reported later still
    // count.
    idleUntil { stopped }
    return found
}

/** S2 on LAN: the stand-in printer answers the broadcast probe on the namespace's site-local network. */
@RunWith(RobolectricTestRunner::class)
class StarDeviceDiscoveryManagerFactoryLanTest {
    @Test
    fun lanDiscoveryReportsPrinterThenStops() {
        val printer = LanPrinter("TSP143IV (STR-001)", escPos = false).start()
        // The printer is closed even when discovery throws, so it is never left running into the
        // next test.
        val found = try { discover(RuntimeEnvironment.getApplication()) } finally { printer.close() }
        // Exactly one printer is expected, and a LAN printer is identified by its MAC.
        assertEquals(listOf(printer.mac), found.map { it.connectionSettings.identifier })
        // A printer calling itself TSP143IV must come back as the TSP100IV model.
        assertEquals(PrinterModel.TSP100IV, found[0].information?.model)
    }
}
