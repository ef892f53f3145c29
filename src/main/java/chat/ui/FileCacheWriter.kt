package chat.ui

import com.zoho.livechat.android.utils.w_2
import java.io.InputStream
import kotlin.jvm.internal.Ref

private suspend fun fileCacheWriter(
    cachedFile: Ref.ObjectRef<Any?>,
    bufferedInputStream: InputStream,
    fileName: String,
    fileExtension: Ref.ObjectRef<String?>
): Any {
    // The cache file name is built from fileName and the current extension, which may be null.
    cachedFile.element = w_2.writeFileToCacheDirectory(
        bufferedInputStream,
        w_2.getFileName(fileName, fileExtension.element)
    )
    return Unit
}
