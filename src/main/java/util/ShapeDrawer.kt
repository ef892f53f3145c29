package util

import android.graphics.drawable.GradientDrawable
import android.view.View

/** Backgrounds of the chat's bubbles. */
object ShapeDrawer {
    /** A background of the colour, with these corner radii (eight values), else this radius. */
    @JvmStatic
    fun setRoundedBackground(view: View, cornerRadii: FloatArray?, radius: Int?, color: Int) {
        view.background = GradientDrawable().apply {
            setColor(color)
            // cornerRadii wins when it is given; with neither, the corners are square (radius 0).
            if (cornerRadii != null) this.cornerRadii = cornerRadii else cornerRadius = (radius ?: 0).toFloat()
        }
    }

    @JvmStatic
    fun hide(view: View?) {
        // A null view is ignored.
        view?.visibility = View.GONE
    }
}
