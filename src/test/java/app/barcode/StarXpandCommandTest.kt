/*
 * Checks that a printer document built with PrinterBuilder's chained calls serializes to the
 * expected JSON. It checks three things: the header and first category, the method of each command
 * in the order it was added, and sample fields from the text, barcode, image, logo, feed and cut
 * commands. Robolectric runs the test so that Bitmap works on the JVM.
 */
package app.barcode

import android.graphics.Bitmap
import android.graphics.Color
import model.Alignment
import model.BarcodeParameter
import model.BarcodeType
import model.CutType
import model.ImageParameter
import model.LogoParameter
import model.Pdf417Parameter
import model.QrCodeParameter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StarXpandCommandTest {
    @Test
    fun printerBuilderDocumentSerializesToJson() {
        // The image is filled black and printed without dithering, so every dot in the expected
        // image source below is set.
        val image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val printer = PrinterBuilder()
            .alignment(Alignment.Center).bold(true).magnification(MagnificationParameter(2, 2))
            .printText("Total \"5\"\n")
            .printBarcode(BarcodeParameter("12345", BarcodeType.Code128))
            .printQrCode(QrCodeParameter("https://example.com"))
            .printPdf417(Pdf417Parameter("pdf"))
            .printImage(ImageParameter(image, 8, dither = false))
            .printLogo(LogoParameter("01"))
            .feedLine(2)
            .cut(CutType.Partial)

        val json = StarXpandCommand().addCommand(printer).serialize()

        // The serializer writes tabs and newlines, so the prefix is compared character for
        // character.
        assertTrue(json.startsWith("{\n\t\"title\": \"StarXpandCommand\",\n\t\"version\": \"1.0.0\",\n\t\"contents\": [\n\t\t{\n\t\t\t\"category\": \"Printer\","))
        // Method names are read from the JSON in order of appearance, so this also checks that
        // commands keep the order they were added in.
        assertEquals(
            listOf("Style.Alignment", "Style.Bold", "Style.Magnification", "Action.Print.Text", "Action.Print.Barcode",
                "Action.Print.QRCode", "Action.Print.Pdf417", "Action.Print.Image", "Action.Print.Logo",
                "Action.Feed.Line", "Action.Cut"),
            Regex("\"method\": \"([^\"]+)\"").findAll(json).map { it.groupValues[1] }.toList(),
        )
        // The text's quotes and newline must appear escaped. print_hri is false because the
        // barcode parameter never sets it. Each missing line is passed as the assertion message,
        // so a failure names it.
        for (line in listOf(
            "\"content\": \"Total \\\"5\\\"\\n\"", "\"symbology\": \"Code128\"", "\"print_hri\": false",
            // 4x2 black scaled to 8x4: four rows of eight black dots
            "\"source\": \"/////w==\"", "\"height\": 4", "\"key_code\": \"01\"", "\"lines\": 2", "\"type\": \"Partial\"",
        )) assertTrue(line, json.contains(line))
    }
}
