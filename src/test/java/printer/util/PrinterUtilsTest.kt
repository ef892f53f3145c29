/*
 * Robolectric tests for the printer helpers, which share the singleton PortManager stub and its
 * `sent` list. Jobs from PrinterUtils run on a background PrintQueueThread, so each test polls
 * that list rather than checking it straight after a call. The tests cover ordering, recovery
 * after a failed job, transaction mode, how bitmaps become GS v 0 raster blocks, and how the model
 * name is looked up.
 */
package printer.util

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import app.printer.PrintConfig
import app.printing3.PrintQueueThread
import app.printport.PortManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class PrinterUtilsTest {
    /** 10 x 2: row 0 has dark pixels at x 0 and 9, row 1 is white but for x 8. */
    private fun smallBitmap() = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        setPixel(0, 0, Color.BLACK)
        setPixel(9, 0, Color.BLACK)
        // Dark gray is expected to print as a dot, just as black does.
        setPixel(8, 1, Color.DKGRAY)
    }

    /**
     * This is GS v 0 with mode 0, 2 bytes per row (10 pixels rounded up to 8-pixel bytes) and 2
     * rows. The data rows follow: 0x80 0x40 for the dots at x 0 and 9, then 0x00 0x80 for the dot
     * at x 8.
     */
    private val smallRaster = byteArrayOf(0x1d, 0x76, 0x30, 0, 2, 0, 2, 0, 0x80.toByte(), 0x40, 0, 0x80.toByte())

    @Test
    fun queuedJobsReachThePrinterPortInOrder() {
        val port = PortManager.getInstance()
        // The PortManager singleton outlives each test, so blocks left by earlier tests are
        // cleared first.
        port.sent.clear()
        // The config singleton is created with the application before anything is sent.
        PrintConfig.getInstance(RuntimeEnvironment.getApplication())
        PrinterUtils.sendData(byteArrayOf(0x1b, 0x40), null, 1)
        // Each int is expected to go out as its low byte only, so 0x1b1 arrives as 0xb1.
        PrinterUtils.sendCommands(null, 0x1b1, 0x0a)
        PrinterUtils.sendBitmap(smallBitmap(), null, 0)
        PrinterUtils.sendBitmapList(listOf(smallBitmap(), smallBitmap()), null, 0, 3)

        val deadline = System.currentTimeMillis() + 10_000
        // Sends only queue the jobs, so the port is polled every 20 ms for up to 10 s.
        while (port.sent.size < 5 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // Five blocks are expected: one each from sendData, sendCommands and sendBitmap, and one
        // per bitmap in the list.
        assertEquals(5, port.sent.size)
        assertArrayEquals(byteArrayOf(0x1b, 0x40), port.sent[0])
        assertArrayEquals(byteArrayOf(0xb1.toByte(), 0x0a), port.sent[1])
        assertArrayEquals(smallRaster, port.sent[2])
        // The list's last bitmap is expected to carry 3 in byte 3, the GS v 0 mode byte, where
        // sendBitmap with the same third argument gave 0.
        assertArrayEquals(smallRaster.copyOf().also { it[3] = 3 }, port.sent[4])
    }

    /**
     * Polls `done` every 20 ms for up to 10 s, then checks it once more, so a timeout fails with
     * "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue("timed out", done())
    }

    @Test
    fun laterJobsPrintAfterAFailedJobAndAcrossTransactionMode() {
        val port = PortManager.getInstance()
        PrintConfig.getInstance(RuntimeEnvironment.getApplication())
        // A null bitmap makes a job expected to fail, and the data job queued after it must still
        // print.
        PrinterUtils.sendBitmap(null, null, 0)
        PrinterUtils.sendData(byteArrayOf(1), null, 1)
        waitFor { port.sent.any { it.contentEquals(byteArrayOf(1)) } }

        // transaction mode starts while job 2 prints and job 3 waits on the normal queue
        val worker = Thread.getAllStackTraces().keys.first { it is PrintQueueThread && it.isAlive }
        // Collections.synchronizedList locks on the list itself. Holding that lock makes the
        // worker block inside PortManager.send while job 2 is printing.
        synchronized(port.sent) {
            port.sent.clear()
            PrinterUtils.sendData(byteArrayOf(2), null, 1)
            // The test goes on only once the worker is BLOCKED in a PortManager frame. This
            // guarantees job 3 is queued while job 2 is still in progress.
            waitFor { worker.state == Thread.State.BLOCKED && worker.stackTrace.any { it.className == PortManager::class.java.name } }
            PrinterUtils.sendData(byteArrayOf(3), null, 1)
            PrintConfig.transactionMode = true
            PrinterUtils.sendData(byteArrayOf(4), null, 1)
        }
        // Leaving the synchronized block lets the worker finish. Transaction mode is expected to
        // be switched off once all three jobs have printed.
        waitFor { port.sent.size == 3 && !PrintConfig.transactionMode }
        // Job 3 was queued before transaction mode began, and it must print before job 4.
        assertEquals(listOf<Byte>(2, 3, 4), port.sent.map { it[0] })
    }

    @Test
    fun bitmapsBecomeRasterBytesInStrips() {
        val bitmap = smallBitmap()
        // Converting the pixel array directly must give the same block that sendBitmap sent.
        assertArrayEquals(smallRaster, BitmapUtils.toRasterBytes(BitmapUtils.getPixelArray(bitmap), 10, 2))
        val tall = Bitmap.createBitmap(4, 7, Bitmap.Config.ARGB_8888)
        // A height of 3 on 7 rows gives two full strips and a 1-row remainder.
        assertEquals(listOf(3, 3, 1), BitmapUtils.splitIntoStrips(3, tall).map { (it as Bitmap).height })
        // A strip height equal to the bitmap's height gives a single strip.
        assertEquals(listOf(7), BitmapUtils.splitIntoStrips(7, tall).map { (it as Bitmap).height })
    }

    @Test
    fun modelComesFromTheOemIdTableElseTheBuildModel() {
        // With no OEM id property set, the model falls back to Build.MODEL.
        assertEquals(Build.MODEL, PrinterUtils.getModel())
        ShadowSystemProperties.override("sys.neostra_oem_id", "W27MPA")
        assertEquals("D4-504", PrinterUtils.getModel())
        ShadowSystemProperties.override("sys.neostra_oem_id", "W26MP" + "0".repeat(22) + "S")
        assertEquals("D3-510", PrinterUtils.getModel())
        // An id not found in the table also falls back to Build.MODEL.
        ShadowSystemProperties.override("sys.neostra_oem_id", "Q99ZZ123")
        assertEquals(Build.MODEL, PrinterUtils.getModel())
        // Hex output is expected in upper case, with no separators.
        assertEquals("1B40", HexUtils.bytesToHexString(byteArrayOf(0x1b, 0x40)))
        // The timestamp has milliseconds and ends with a single space.
        assertTrue(PrinterUtils.getDateTimeString().matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3} """)))
    }
}
