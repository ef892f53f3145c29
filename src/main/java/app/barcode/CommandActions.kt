/*
 * Turns printing and styling requests into command entries and appends them to the "contents" list
 * of a command map owned by the caller, so entries appear in the order the functions are called.
 * Each entry is a linked map with a "method" name and a "parameter" map. Enum values go through
 * CommandValueMapper and free text through its escapeString. Images take an extra path:
 * prepareImage scales the bitmap, pads its width, turns it into a raster by dithering or
 * thresholding, and encodes it as Base64. Every function requires the map to already hold a
 * mutable list under "contents", as PrinterBuilder sets up.
 */
package app.barcode

import android.graphics.Bitmap
import android.graphics.Canvas
import model.Alignment
import model.BarcodeParameter
import model.CharacterSet
import model.CutType
import model.FontType
import model.ImageParameter
import model.InternationalCharacterType
import model.LogoParameter
import model.Pdf417Parameter
import model.QrCodeParameter
import model.TextEncoding
import app.printing2.RasterImage

abstract class CommandActions {
  companion object {

    /**
     * Returns the Base64 raster, the padded width and the scaled height. It returns null when the
     * requested width is zero or negative, and then addImage adds no entry.
     */
    private fun prepareImage(image: ImageParameter): Triple<String, Int, Int>? {
      if (image.width <= 0) return null

      var width = image.width
      // The height keeps the source proportions, for example a 200x100 source scaled to width 384
      // gives height 192. The result is truncated toward zero, but kept at least 1 so a very flat
      // source still scales.
      val aspectRatio = width.toDouble() / image.bitmap.width
      val height = maxOf(1, (image.bitmap.height * aspectRatio).toInt())

      // With filtering off, the scaling samples the nearest source pixel instead of blending
      // neighbours, which keeps hard edges before the black-and-white conversion.
      var bitmap = Bitmap.createScaledBitmap(image.bitmap, width, height, false)

      // Pad the width up to a multiple of 8 pixels
      val mod = width % 8
      // For example, a width of 380 gives mod 4 and is widened to 384. The scaled image is drawn
      // at the left edge of a new ARGB_8888 bitmap, so the added columns on the right start out
      // transparent and the height is unchanged.
      if (mod != 0) {
        width = width + (8 - mod)
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        bitmap = newBitmap
      }

      // A mutable ARGB_8888 copy hands RasterImage a bitmap with a fixed pixel format, whichever
      // config the earlier steps produced.
      val adjustedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
      val rasterImage = RasterImage(adjustedBitmap)
      // Dithering wins when enabled; the threshold value is read only when dither is false.
      if (image.dither) {
        rasterImage.dither()
      } else {
        rasterImage.threshold(image.threshold)
      }
      val source = rasterImage.toBase64()

      // The width returned is the padded one, so a request for 380 is reported as 384 in the image
      // entry.
      return Triple(source, width, height)
    }

    fun addCut(commandMap: MutableMap<String, Any>, type: CutType) {
      // The cast checks only that the value is a list, not its element type. A missing key or
      // another type under "contents" makes it throw, and the same holds for every add function
      // below.
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // The cut type is converted through CommandValueMapper.cutTypeName.
      contents.add(linkedMapOf("method" to "Action.Cut", "parameter" to linkedMapOf("type" to CommandValueMapper.cutTypeName(type))))
    }

    fun addFeedUnit(commandMap: MutableMap<String, Any>, height: Double) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // The height is passed through unchanged, with no range check or unit conversion here.
      contents.add(linkedMapOf("method" to "Action.Feed.Unit", "parameter" to linkedMapOf("height" to height)))
    }

    fun addFeedLine(commandMap: MutableMap<String, Any>, lines: Int) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Action.Feed.Line", "parameter" to linkedMapOf("lines" to lines)))
    }

    /**
     * Only the content and the two enum values are transformed; bar dots, height and the HRI flag
     * are stored exactly as given.
     */
    fun addBarcode(commandMap: MutableMap<String, Any>, parameter: BarcodeParameter) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(
        linkedMapOf(
          "method" to "Action.Print.Barcode",
          "parameter" to linkedMapOf(
            "content" to CommandValueMapper.escapeString(parameter.content),
            "symbology" to CommandValueMapper.barcodeTypeName(parameter.symbology),
            "bar_dots" to parameter.barDots,
            "bar_ratio_level" to CommandValueMapper.levelOffsetName(parameter.barRatioLevel),
            "height" to parameter.height,
            "print_hri" to parameter.printHri,
          ),
        ),
      )
    }

    fun addImage(commandMap: MutableMap<String, Any>, parameter: ImageParameter) {
      // The early return happens before the contents list is touched, so a non-positive width
      // neither adds an entry nor fails on a badly formed map.
      val image = prepareImage(parameter)?: return

      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(
        linkedMapOf(
          "method" to "Action.Print.Image",
          "parameter" to linkedMapOf(
            "source" to image.first,
            "width" to image.second,
            "height" to image.third,
          ),
        ),
      )
    }

    fun addLogo(commandMap: MutableMap<String, Any>, parameter: LogoParameter) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // The key code is escaped like printed text before it is stored.
      contents.add(linkedMapOf(
        "method" to "Action.Print.Logo",
        "parameter" to linkedMapOf("key_code" to CommandValueMapper.escapeString(parameter.keyCode)),
      ))
    }

    fun addPdf417(commandMap: MutableMap<String, Any>, parameter: Pdf417Parameter) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // Column, line, module and aspect go through unchecked; only the content is escaped and the
      // error correction level mapped to its name.
      contents.add(
        linkedMapOf(
          "method" to "Action.Print.Pdf417",
          "parameter" to linkedMapOf(
            "content" to CommandValueMapper.escapeString(parameter.content),
            "column" to parameter.column,
            "line" to parameter.line,
            "module" to parameter.module,
            "aspect" to parameter.aspect,
            "level" to CommandValueMapper.errorCorrectionName(parameter.level),
          ),
        ),
      )
    }

    fun addQrCode(commandMap: MutableMap<String, Any>, parameter: QrCodeParameter) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // The model and the error level are mapped by two separate CommandValueMapper functions, and
      // the cell size is stored as given.
      contents.add(
        linkedMapOf(
          "method" to "Action.Print.QRCode",
          "parameter" to linkedMapOf(
            "content" to CommandValueMapper.escapeString(parameter.content),
            "model" to CommandValueMapper.qrModelName(parameter.model),
            "level" to CommandValueMapper.errorLevelName(parameter.level),
            "cell_size" to parameter.cellSize,
          ),
        ),
      )
    }

    fun addText(commandMap: MutableMap<String, Any>, content: String) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // Text is escaped here, so callers pass the raw string.
      contents.add(linkedMapOf("method" to "Action.Print.Text", "parameter" to linkedMapOf("content" to CommandValueMapper.escapeString(content))))
    }

    fun addAlignment(commandMap: MutableMap<String, Any>, position: Alignment) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.Alignment", "parameter" to linkedMapOf("position" to CommandValueMapper.alignmentName(position))))
    }

    fun addBold(commandMap: MutableMap<String, Any>, enable: Boolean) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.Bold", "parameter" to linkedMapOf("enable" to enable)))
    }

    fun addCharacterSpace(commandMap: MutableMap<String, Any>, width: Double) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.CharacterSpace", "parameter" to linkedMapOf("width" to width)))
    }

    fun addCjkCharacterPriority(commandMap: MutableMap<String, Any>, types: List<TextEncoding>) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // The whole list is converted in one call to textEncodingNames rather than element by
      // element here.
      contents.add(linkedMapOf("method" to "Style.CjkCharacterPriority", "parameter" to linkedMapOf("types" to CommandValueMapper.textEncodingNames(types))))
    }

    fun addFont(commandMap: MutableMap<String, Any>, type: FontType) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.Font", "parameter" to linkedMapOf("type" to CommandValueMapper.fontTypeName(type))))
    }

    fun addHorizontalPositionBy(commandMap: MutableMap<String, Any>, position: Double) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.HorizontalPositionBy", "parameter" to linkedMapOf("position" to position)))
    }

    fun addHorizontalPositionTo(commandMap: MutableMap<String, Any>, position: Double) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.HorizontalPositionTo", "parameter" to linkedMapOf("position" to position)))
    }

    fun addHorizontalTabPositions(commandMap: MutableMap<String, Any>, positions: List<Double>) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // The caller's list object itself is stored, not a copy, so changing it before serialization
      // changes this entry.
      contents.add(linkedMapOf("method" to "Style.HorizontalTabPositions", "parameter" to linkedMapOf("positions" to positions)))
    }

    fun addInternationalCharacter(commandMap: MutableMap<String, Any>, type: InternationalCharacterType) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf(
        "method" to "Style.InternationalCharacter",
        "parameter" to linkedMapOf("type" to CommandValueMapper.internationalCharacterTypeName(type))))
    }

    fun addInvert(commandMap: MutableMap<String, Any>, enable: Boolean) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.Invert", "parameter" to linkedMapOf("enable" to enable)))
    }

    fun addLineSpace(commandMap: MutableMap<String, Any>, height: Double) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.LineSpace", "parameter" to linkedMapOf("height" to height)))
    }

    fun addMagnification(commandMap: MutableMap<String, Any>, parameter: MagnificationParameter) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // Width and height are copied from the parameter object into the entry without conversion.
      contents.add(
        linkedMapOf(
          "method" to "Style.Magnification",
          "parameter" to linkedMapOf("width" to parameter.width, "height" to parameter.height),
        ),
      )
    }

    fun addSecondPriorityCharacterEncoding(commandMap: MutableMap<String, Any>, type: CharacterSet) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      // The character set goes through characterSetName like the other enum-valued styles.
      contents.add(linkedMapOf("method" to "Style.SecondPriorityCharacterEncoding", "parameter" to linkedMapOf("type" to CommandValueMapper.characterSetName(type))))
    }

    fun addUnderLine(commandMap: MutableMap<String, Any>, enable: Boolean) {
      @Suppress("UNCHECKED_CAST")
      val contents = commandMap["contents"] as MutableList<Map<String, Any>>
      contents.add(linkedMapOf("method" to "Style.UnderLine", "parameter" to linkedMapOf("enable" to enable)))
    }
  }
}
