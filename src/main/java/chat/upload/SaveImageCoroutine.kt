/*
 * Passes an image file to the ChatFragment of the current ChatActivity so it can be saved, and
 * does nothing when there is no such fragment.
 */
package chat.upload

import chat.common.ApplicationManager
import chat.ui.ChatFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves an image through the ChatFragment of the current ChatActivity, if one is shown. */
object SaveImageCoroutine {
    suspend operator fun invoke(imageTagRef: Ref.ObjectRef<String?>, file: File, imageId: Long?) {
        val chatActivity = ApplicationManager.currentActivity() as? ChatActivity
        // Only the last fragment in the list is checked, and any other fragment type skips the
        // save.
        val chatFragment = (chatActivity?.supportFragmentManager?.fragments?.lastOrNull() as? ChatFragment)
        if (chatFragment != null) {
            val imageTag = imageTagRef.element
            // Reading the length touches the disk, so it runs on Dispatchers.IO, and a missing
            // file gives 0.
            val fileSize = withContext(Dispatchers.IO) { file.length() }
            // The MIME type is fixed to image/jpeg for every file.
            chatFragment.saveImage(
                file = file,
                mimeType = "image/jpeg",
                fileSize = fileSize,
                imageTag = imageTag,
                imageId = imageId
            )
        }
    }
}
