package chat.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.ThemeUtil
import com.zoho.livechat.android.utils.LiveChatUtil

class UrlClickSpan internal constructor(
    private val url: String?,
    private val fragment: ChatFragment,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(url)
    }

    /**
     * Link color comes from the fragment's activity (black without one) and the text is always underlined.
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ThemeUtil.getLinkColor(fragment.activity)
        ds.isUnderlineText = true
    }
}
