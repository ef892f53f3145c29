/*
 * Copies an audio file into the shared public notifications folder under a prefixed name, then
 * asks the media scanner to index the copy so it is listed with other notification sounds.
 * saveAudioToNotifications runs the steps in order: make the folder, copy the file, then start the
 * scan, whose completion handler does nothing. The class also opens the system notification
 * settings screen for this app.
 */
package app.printing

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class NotificationHelper {
    fun saveAudioToNotifications(context: Context, audioFilePath: String) {
        val notificationsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS)
        if (!notificationsFolder.exists()) {
            notificationsFolder.mkdirs()
        }

        // The name is the text after the last "/" with a fixed prefix, so "/a/b/ding.mp3" becomes
        // the prefix plus "ding.mp3". A path with no "/" is used whole, and an existing file of
        // that name is overwritten.
        val destFile = File(notificationsFolder, "sampleco_${audioFilePath.substringAfterLast("/")}")

        val sourceFile = File(audioFilePath)
        // The copy finishes before the scan starts, so the scanner reads the complete file.
        copyAudioFile(sourceFile, destFile)

        MediaScannerConnection.scanFile(
            context,
            arrayOf(destFile.absolutePath),
            null
        ) { path, uri ->
            onScanCompleted(path, uri)
        }
    }

    private fun onScanCompleted(path: String?, uri: Uri?) {
        // Nothing to do once the scan has finished
    }

    private fun copyAudioFile(sourceFile: File, destFile: File) {
        FileInputStream(sourceFile).use { inStream ->
            FileOutputStream(destFile).use { outStream ->
                val buffer = ByteArray(1024)
                var length: Int
                // read returns -1 at end of stream, which ends the loop; a 2500-byte file is
                // written as 1024, 1024 and 452 bytes.
                while (inStream.read(buffer).also { length = it } > 0) {
                    outStream.write(buffer, 0, length)
                }
            }
        }
    }

    fun openNotificationSettings(context: Context) {
        val intent = Intent()

        // Both branches use the same action. From Android O the package goes in EXTRA_APP_PACKAGE;
        // older versions get "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }

        context.startActivity(intent)
    }
}
