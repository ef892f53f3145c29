/*
 * Checks how LinkActionHandler acts on a tapped PDF link. A URI that an installed app can view
 * opens through an ACTION_VIEW intent. An empty URI falls back to jumping to the link's page. A
 * URI that no app resolves, or a link with neither URI nor page, starts nothing and jumps nowhere.
 * A PDFView subclass records page jumps instead of scrolling.
 */
package app.pdf.links

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.RectF
import android.net.Uri
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.model.LinkTapEvent
import com.shockwave.pdfium.PdfDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkActionHandlerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val jumps = mutableListOf<Int>()
    private val handler = LinkActionHandler(object : PDFView(activity, null) {
        override fun jumpTo(page: Int) { jumps += page }
    })

    /**
     * Only the link's page and URI vary; all tap coordinates and rectangles are zero.
     */
    private fun tap(uri: String?, page: Int?) =
        handler.handleLinkEvent(LinkTapEvent(0f, 0f, 0f, 0f, RectF(), PdfDocument.Link(RectF(), page, uri)))

    @Test
    fun uriOpensInAViewerAppElsePageLinkJumps() {
        val uri = Uri.parse("https://example.com/terms")
        // Registers a viewer activity for exactly this intent, so only this URI resolves.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, uri),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "viewer.Main" } })

        tap(uri.toString(), 4)
        assertEquals(uri, shadowOf(activity).nextStartedActivity.data)
        // The first tap's page 4 is absent from jumps, so a resolvable URI takes precedence over
        // the page, while an empty URI uses page 2.
        tap("", 2)
        assertEquals(listOf(2), jumps)
    }

    @Test
    fun uriWithoutViewerAppIsOnlyLogged() {
        // Page 5 is not jumped to, even though the URI cannot be opened.
        tap("unknown-scheme:x", 5)
        tap(null, null)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(emptyList<Int>(), jumps)
    }
}
