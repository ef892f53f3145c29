package chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.L_2
import com.zoho.livechat.android.utils.LiveChatUtil

class UrlClickSpan(
    private val url: String,
    private val fragment: ChatFragment
) : ClickableSpan() {

    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Without a context the link falls back to black.
        ds.color = fragment.context?.let { L_2.a(it) } ?: Color.BLACK
        ds.isUnderlineText = true
    }
}
