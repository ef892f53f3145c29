package util

import android.view.animation.AlphaAnimation
import androidx.appcompat.widget.Toolbar

object AnimationUtil {
    /** Shows the text under the toolbar's title, fading the toolbar in. */
    @JvmStatic
    fun setSubtitleText(toolbar: Toolbar, resId: Int) {
        toolbar.subtitle = toolbar.context.getString(resId)
        // Fades from half opacity to full over 300 ms.
        toolbar.startAnimation(AlphaAnimation(0.5f, 1f).apply { duration = 300 })
    }
}
