/*
 * An ARGB pixel with exact comparison, an alpha-weighted brightness test and a brightened gray
 * value.
 */
package app.printing2

internal class Pixel(private val alpha: Int, private val red: Int, private val green: Int, private val blue: Int) {

    fun matches(pixel: Pixel): Boolean {
        return alpha == pixel.alpha && red == pixel.red && green == pixel.green && blue == pixel.blue
    }

    fun isBrightEnough(threshold: Int): Boolean {
        // The threshold is scaled by opacity: with alpha 255 and threshold 128, the channels must
        // sum to at least 384, while a fully transparent pixel always passes.
        val effectiveAlpha = (alpha / 255.0) * threshold
        return effectiveAlpha * 3 <= red + green + blue
    }

    fun toGray(): Int {
        if (alpha == 0) return 255

        // Channel mean raised by half and capped: mean 100 gives 150, mean 200 gives 255.
        val gray = ((red + green + blue) / 3.0).toFloat() * 1.5F
        return gray.toInt().coerceAtMost(255)
    }

    companion object {
        val black = Pixel(255, 0, 0, 0)
        val white = Pixel(255, 255, 255, 255)
    }
}
