/*
 * Drives the printer2 client proxy against the DevicePrinterService binder stub in the same
 * process. It checks that each call arrives with its method name and arguments in order, and that
 * getter replies decode back to what the stub was told to answer.
 */
package printer2

import android.graphics.Bitmap
import android.os.Binder
import android.os.Bundle
import devices.DevicePrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NeoPrinterServiceTest {
    /**
     * The stub is built with the client's own descriptor, so its enforceInterface check on each
     * request matches the token the proxy writes.
     */
    private val device = DevicePrinterService(NeoPrinterService.DESCRIPTOR)
    private val client = NeoPrinterService.Stub.asInterface(device)
    private val callbackBinder = Binder()
    /**
     * The callback's binder is a plain Binder, so the test can compare it with what the stub reads
     * back through readStrongBinder.
     */
    private val callback = object : PrinterCallback { override fun asBinder() = callbackBinder }

    @Test
    fun callsReachTheServiceWithTheirArgumentsInOrder() {
        client.printTextStyled(0, "Total", 24, 1, 1, 0, 2, callback)
        client.printQrCode(0, "https://example.com", 6, callback)
        // A null callback is expected to be recorded as null in the last argument.
        client.printBitmap(0, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), 1, null)
        client.printTable(0, arrayOf("a", "b"), intArrayOf(1, 2), intArrayOf(0, 2), intArrayOf(0, 0), callback)
        client.printTextList(0, listOf(Bundle().apply { putString("text", "line") }), callback)
        client.writeRawBytes(0, byteArrayOf(0x1b, 0x40), callback)
        client.setBold(0, true)
        client.setContrast(0, 1.5f)
        client.cutPaper(0)

        val r = device.requests
        assertEquals(listOf("printTextStyled", "printQrCode", "printBitmap", "printTable", "printTextList",
            "writeRawBytes", "setBold", "setContrast", "cutPaper"), r.map { it.method })
        // The stub records the callback's binder rather than the callback object.
        assertEquals(listOf(0, "Total", 24, 1, 1, 0, 2, callbackBinder), r[0].args)
        assertEquals(listOf(0, "https://example.com", 6, callbackBinder), r[1].args)
        assertEquals(8, (r[2].args[1] as Bitmap).width)
        // After the index and the bitmap come the mode and the null callback.
        assertEquals(listOf(1, null), r[2].args.drop(2))
        assertEquals(listOf("a", "b"), (r[3].args[1] as Array<*>).toList())
        assertEquals(listOf(0, 2), (r[3].args[3] as IntArray).toList())
        // The stub reads the text list back as Bundles, and this one should hold the single Bundle
        // sent.
        assertEquals("line", (r[4].args[1] as List<*>).filterIsInstance<Bundle>().single().getString("text"))
        assertEquals(listOf<Byte>(0x1b, 0x40), (r[5].args[1] as ByteArray).toList())
        assertEquals(listOf(0, true), r[6].args)
        assertEquals(listOf(0, 1.5f), r[7].args)
    }

    @Test
    fun answersComeBackInTheirReplyForms() {
        // These are preset replies. An unset getter would answer 0, false, "" or an empty list.
        device.answers["getModelName"] = "M2-203"
        device.answers["getPrinterStatus"] = 4
        device.answers["isReady"] = true
        device.answers["getFontList"] = listOf("mono", "sans")
        device.answers["printString"] = 11

        assertEquals("M2-203", client.getModelName(0))
        assertEquals(4, client.getPrinterStatus(0))
        // The boolean comes back through an int, which is nonzero for true.
        assertTrue(client.isReady(0))
        assertEquals(listOf("mono", "sans"), client.getFontList(0))
        // printString takes no printer index. Its int reply is the preset 11, and its recorded
        // arguments are checked next.
        assertEquals(11, client.printString("hello", callback))
        assertEquals(listOf("hello", callbackBinder), device.requests.last().args)
    }
}
