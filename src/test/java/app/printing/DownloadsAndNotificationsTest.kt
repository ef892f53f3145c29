/*
 * Runs two of the app's export paths against a started Activity under Robolectric. PdfDownloader
 * inserts a PDF into the MediaStore Downloads collection and then starts the system downloads
 * view. NotificationHelper copies an audio file into the public notifications directory, has it
 * media-scanned and opens the app's notification settings. Each test reads the outcome from
 * Robolectric shadows: the resolver's recorded insert and registered output stream, the scanner's
 * saved paths, and the next started activity's intent.
 */
package app.printing

import android.app.Activity
import android.app.DownloadManager
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.content.ContentUris
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsAndNotificationsTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own freshly
     * set-up Activity; the same activity is passed for both PdfDownloader arguments.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun savePdfWritesIntoDownloadsSamplecoAndOpensDownloads() {
        val pdf = File.createTempFile("invoice", ".pdf").apply { writeBytes("%PDF-1.4 body".toByteArray()) }
        val resolver = shadowOf(activity.contentResolver)
        val written = ByteArrayOutputStream()
        // The test expects the shadow resolver to give the first insert ID 1, so the bytes the
        // downloader writes to the new Downloads entry collect in written.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), written)

        val downloader = PdfDownloader(activity, activity)
        downloader.savePdf(pdf.path)
        downloader.openDownloads()

        // single() fails unless savePdf made exactly one insert. That insert must target the
        // Downloads collection, under the sampleco subfolder, with the temp file's own name.
        val insert = resolver.insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("Download/sampleco", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(pdf.name, insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The entry must receive the PDF's bytes unchanged.
        assertEquals("%PDF-1.4 body", written.toString())
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun audioIsCopiedToNotificationsScannedAndSettingsOpen() {
        val audio = File.createTempFile("chime", ".mp3").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val helper = NotificationHelper()
        helper.saveAudioToNotifications(activity, audio.path)
        helper.openNotificationSettings(activity)

        // The copy keeps the source name behind a sampleco_ prefix: chime123.mp3, for example,
        // becomes sampleco_chime123.mp3 in the public notifications directory.
        val dest = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "sampleco_${audio.name}")
        assertEquals(listOf<Byte>(1, 2, 3), dest.readBytes().toList())
        // Only the copied file's path may have been handed to the media scanner.
        assertEquals(setOf(dest.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        // The settings intent must name this app's package, so the page it opens is the app's own
        // notification settings.
        assertEquals(activity.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
