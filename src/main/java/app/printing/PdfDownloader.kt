package app.printing

import android.app.Activity
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Class responsible for managing the download of PDF files on both
 * legacy versions (Android 9 and below) and newer versions (Android 10 and above).
 */
class PdfDownloader(private val applicationContext: Context, private val activity: Activity) {
    /**
     * Subfolder under Downloads that both save paths write into; on Android 10 and above only its
     * name is used, as part of the relative path.
     */
    private val folderName = "sampleco"

    /**
     * Open the Downloads system app
     */
    fun openDownloads() {
        // Throws ActivityNotFoundException if no app handles the view-downloads action.
        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
        activity.startActivity(intent)
    }

    /**
     * Entry point to save the PDF based on the Android version
     */
    fun savePdf(path: String) {
        val sourceFile = File(path)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToMediaStore(sourceFile)
        } else {
            saveToLegacyDownloads(sourceFile)
        }
    }

    /**
     * Saving for legacy versions (Android 9 and below)
     */
    private fun saveToLegacyDownloads(sourceFile: File) {
        // The public Downloads directory; writing here needs storage permission on these versions.
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val destinationFolder = getOrCreateFolder(downloadDir.path)
        // An existing file with the same name is overwritten, since FileOutputStream truncates it.
        val destinationFile = File(destinationFolder, sourceFile.name)

        copyFile(sourceFile, destinationFile)
    }

    /**
     * Saving for newer versions (Android 10 and above)
     */
    private fun saveToMediaStore(sourceFile: File) {
        val resolver = applicationContext.contentResolver
        val collectionPath = Environment.DIRECTORY_DOWNLOADS
        // Only the folder's name is read here; the relative path "Download" does not resolve
        // against storage, so the directory created is not the one MediaStore writes to.
        val destinationFolder = getOrCreateFolder(collectionPath)

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            // RELATIVE_PATH places the entry in the "sampleco" subfolder; MediaStore creates that
            // folder itself if needed.
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$collectionPath/${destinationFolder.name}")
        }

        // A null Uri, or a null output stream, ends the save silently with nothing written and no
        // error raised.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            resolver.openOutputStream(it)?.use { outputStream ->
                FileInputStream(sourceFile).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        }
    }

    /**
     * Returns or creates a folder in the Downloads directory
     */
    private fun getOrCreateFolder(basePath: String): File {
        val folder = File(basePath, folderName)
        if (!folder.exists()) {
            // The result of mkdirs is ignored; if creation fails, the later copy throws
            // FileNotFoundException.
            folder.mkdirs()
        }
        return folder
    }

    /**
     * File copying operation for legacy versions
     */
    private fun copyFile(source: File, destination: File) {
        FileInputStream(source).use { inputStream ->
            FileOutputStream(destination).use { outputStream ->
                val buffer = ByteArray(1024)
                var length: Int
                // read returns -1 at end of stream, which ends the loop; the buffer holds 1024
                // bytes at a time.
                while (inputStream.read(buffer).also { length = it } > 0) {
                    outputStream.write(buffer, 0, length)
                }
            }
        }
    }
}
