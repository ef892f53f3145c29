/*
 * Returns a fixed subdirectory of the app's private files directory, creating it and any missing
 * parents first.
 */
package app.printing2

import android.content.Context
import java.io.File

internal abstract class AppStorage {
    companion object {
        fun getStorageDir(context: Context): File {
            return File(context.filesDir, "com.starmicronics.stario10").apply {
                mkdirs()
            }
        }
    }
}
