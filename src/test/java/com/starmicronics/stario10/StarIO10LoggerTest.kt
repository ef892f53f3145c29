package com.starmicronics.stario10

import app.printer.ConnectionException
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** S7: with the logger set to log, the SDK's lines land in the file of the StarLogger stand-in. */
@RunWith(RobolectricTestRunner::class)
class StarIO10LoggerTest {
    @Test
    fun sdkLinesLandInLogFile() {
        val context = RuntimeEnvironment.getApplication()
        // The logger is created with the context first; the log file read below lies under that
        // context's filesDir.
        StarIO10Logger.getInstance(context)
        StarIO10Logger.isLogging = true
        try {
            StarDeviceDiscoveryManagerFactory.create(listOf(InterfaceType.Lan), context)
            // An empty interface list throws, and that failure is what writes the Error line
            // checked below.
            assertThrows(ConnectionException::class.java) { StarDeviceDiscoveryManagerFactory.create(emptyList(), context) }
        } finally {
            // The flag is global, so it is switched off even on failure to keep other tests from
            // logging.
            StarIO10Logger.isLogging = false
        }
        val lines = File(context.filesDir, "com.starmicronics.stario10/logs/log.txt").readLines()
        // each line names its caller and what it logged
        assertTrue(lines.any { it.endsWith("StarDeviceDiscoveryManagerFactory\$Companion#create Parameter - [Lan]") })
        assertTrue(lines.any { it.endsWith("#create Error - app.printer.ConnectionException: Interface is not specified. errorCode: None") })
    }
}
