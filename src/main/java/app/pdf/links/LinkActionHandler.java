/*
 * Handles taps on links in a PDFView. A link with a non-empty URI is opened in another app through
 * an ACTION_VIEW intent, and a link with only a destination page index makes the view jump to that
 * page.
 */
package app.pdf.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public class LinkActionHandler implements LinkHandler {
    private static final String TAG = "a";

    private PDFView pdfView;

    public LinkActionHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    private void gotoPage(int page) {
        pdfView.jumpTo(page);
    }

    private void openUri(String uri) {
        Uri linkUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
        Context context = pdfView.getContext();

        // resolveActivity returns null when no installed app can handle the URI, and starting the
        // intent then would throw, so the tap is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(TAG, "No activity found for URI: " + uri);
        }
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        String uri = event.getLink().getUri();
        Integer page = event.getLink().getDestPageIdx();

        // A URI takes precedence over a page index; a link with neither does nothing.
        if (uri != null && !uri.isEmpty()) {
            openUri(uri);
        } else if (page != null) {
            gotoPage(page);
        }
    }
}
