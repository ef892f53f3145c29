/*
 * Turns a Bitmap into a one-bit raster. It copies the pixels into a row grid, and threshold or
 * dither rewrites every cell to pure black or white in place. toBase64 then packs the grid eight
 * pixels per byte and Base64-encodes it on a single line. Call threshold or dither before
 * toBase64, because packing sets a bit only for pixels exactly equal to opaque black. Any other
 * dark pixel is left blank.
 */
package app.printing2

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64

internal class RasterImage(private val image: Bitmap) {
    /**
     * getPixels fills a row-major array with stride width, so a row closes after every width
     * entries; for width 3, indices 2, 5, 8 end rows.
     */
    private val pixels: Array<Array<Pixel>> = buildList<Array<Pixel>> {
        val width = image.width
        val height = image.height
        val pixels = IntArray(width * height) { 0 }
        image.getPixels(pixels, 0, width, 0, 0, width, height)

        val row = mutableListOf<Pixel>()
        pixels.forEachIndexed { i, pixel ->
            row.add(Pixel(Color.alpha(pixel), Color.red(pixel), Color.green(pixel), Color.blue(pixel)))
            if ((i + 1) % width == 0) {
                add(row.toTypedArray())
                row.clear()
            }
        }
    }.toTypedArray()

    val width get() = image.width
    val height get() = image.height

    // Packs black pixels into bytes, leftmost pixel in the highest bit; rows are padded to whole bytes.
    private fun packRaster(): ByteArray {
        // Each row yields ceil(width / 8) bytes; with width 10 the second byte holds columns 8 and
        // 9 in bits 0x80 and 0x40 and zeros below.
        return buildList {
            for (startRow in 0 until height) {
                for (startCol in 0 until width step 8) {
                    val packed = buildList {
                        add(0x01)
                        add(0x02)
                        add(0x04)
                        add(0x08)
                        add(0x10)
                        add(0x20)
                        add(0x40)
                        add(0x80)
                    }.foldIndexed(0) { index, acc, bit ->
                        val col = startCol + (7 - index)
                        if (startCol + (7 - index) <= width - 1) {
                            acc or (if (pixels[startRow][col].matches(Pixel.black)) bit else 0)
                        } else {
                            acc
                        }
                    }
                    add(packed.toByte())
                }
            }
        }.toByteArray()
    }

    private fun diffuseLeftToRight(errors: Array<IntArray>, row: Int): Array<IntArray> {
        for (col in 0 until width) {
            // The error grid accumulates darkness: 255 minus gray, plus the error pushed in from
            // neighbours already visited.
            errors[row][col] += 255 - pixels[row][col].toGray()
            if (errors[row][col] >= 255) {
                pixels[row][col] = Pixel.black
                errors[row][col] -= 255
            } else {
                pixels[row][col] = Pixel.white
            }

            // Floyd–Steinberg weights in sixteenths: 7 right, 5 below, 3 below-left, 1
            // below-right. Gray 100 with no incoming error leaves 155, so the pixel is white. 155
            // / 16 = 9 then sends 63, 45, 27 and 9, and integer division drops the other 11.
            val error = errors[row][col] / 16
            if (col < image.width - 1) {
                errors[row][col + 1] += 7 * error
            }
            if (row < image.height - 1) {
                errors[row + 1][col] += 5 * error
                if (col > 0) {
                    errors[row + 1][col - 1] += 3 * error
                }
                if (col < image.width - 1) {
                    errors[row + 1][col + 1] += error
                }
            }
        }

        return errors
    }

    private fun diffuseRightToLeft(errors: Array<IntArray>, row: Int): Array<IntArray> {
        for (col in (0 until width).reversed()) {
            // Each pixel is read before being overwritten, so the gray value always comes from the
            // original image.
            errors[row][col] += 255 - pixels[row][col].toGray()
            if (errors[row][col] >= 255) {
                pixels[row][col] = Pixel.black
                errors[row][col] -= 255
            } else {
                pixels[row][col] = Pixel.white
            }

            // Mirror of the left-to-right pass: 7 goes left, 3 below-right, 1 below-left.
            val error = errors[row][col] / 16
            if (col > 0) {
                errors[row][col - 1] += 7 * error
            }
            if (row < height - 1) {
                errors[row + 1][col] += 5 * error
                if (col < width - 1) {
                    errors[row + 1][col + 1] += 3 * error
                }
                if (col > 0) {
                    errors[row + 1][col - 1] += error
                }
            }
        }

        return errors
    }

    /**
     * Every pixel that fails the alpha-weighted brightness test becomes black; with threshold 128,
     * an opaque pixel summing to 383 turns black and one summing to 384 turns white.
     */
    fun threshold(threshold: Int) {
        for (row in 0 until height) {
            for (col in 0 until width) {
                pixels[row][col] = if (pixels[row][col].isBrightEnough(threshold)) {
                    Pixel.white
                } else {
                    Pixel.black
                }
            }
        }
    }

    // Serpentine error diffusion: even rows run left to right, odd rows right to left.
    fun dither() {
        // Both passes update this grid in place and hand back the same array, so error carries
        // from each row into the next.
        var errors = Array(height) { IntArray(width) { 0 } }

        for (row in 0 until height) {
            errors = if ((row and 1) == 0) {
                diffuseLeftToRight(errors, row)
            } else {
                diffuseRightToLeft(errors, row)
            }
        }
    }

    /**
     * NO_WRAP keeps the encoded raster on one line with no line breaks.
     */
    fun toBase64(): String {
        return Base64.encodeToString(packRaster(), Base64.NO_WRAP)
    }
}
