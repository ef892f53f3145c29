/*
 * Returns the chat's system typefaces, with titles and buttons sharing the medium one, and
 * converts sizes using the system display metrics.
 */
package ui

import android.content.res.Resources
import android.graphics.Typeface

/** The chat's typefaces (the system's: the app ships no fonts) and screen measures. */
object AppFonts {
    @JvmStatic
    fun regularTypeface(): Typeface = Typeface.DEFAULT

    @JvmStatic
    fun mediumTypeface(): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    @JvmStatic
    fun getTitleTypeface(): Typeface = mediumTypeface()

    @JvmStatic
    fun getButtonTypeface(): Typeface = mediumTypeface()

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 2.625 gives
     * 26.25 + 0.5 = 26.75, so 26 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenHeight(): Double = Resources.getSystem().displayMetrics.heightPixels.toDouble()
}
