package images

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import appscope.AppScopeProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/** Shows an image from the network in a view, with rounded corners (radius in px). */
object ImageLoader {
    /**
     * The Int radius is used as a float; the px value is unchanged.
     */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, radius: Int) = loadRounded(view, url, radius.toFloat())

    @JvmStatic
    fun loadRounded(view: ImageView, url: String?, radius: Float) {
        // A null url leaves the view's current image as it is.
        url ?: return
        // A reused row shows no earlier image, and a late image lands only if the row still asks for it.
        view.setImageDrawable(null)
        view.tag = url
        AppScopeProvider.getScope().launch {
            try {
                // A stream that doesn't decode to a bitmap shows nothing, and the view stays
                // empty.
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: return@launch
                // Views may be touched only on the main thread.
                withContext(Dispatchers.Main) {
                    if (view.tag == url) view.setImageDrawable(RoundedBitmapDrawableFactory.create(view.resources, bitmap).apply { cornerRadius = radius })
                }
            } catch (e: Exception) {
                // Network and decoding errors are logged, and the view stays empty.
                LiveChatUtil.log(e)
            }
        }
    }
}
