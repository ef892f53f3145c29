package chat.ui

import com.zoho.livechat.android.utils.FileNameFormatter
import java.io.InputStream
import kotlin.jvm.internal.Ref

internal suspend fun fileCacheWriter(
    cachedFile: Ref.ObjectRef<Any?>,
    bufferedInputStream: InputStream,
    fileName: String,
    fileExtension: Ref.ObjectRef<String?>
): Any {
    // The cache file name is built from fileName and the current extension, which may be null.
    cachedFile.element = FileNameFormatter.writeFileToCacheDirectory(
        bufferedInputStream,
        FileNameFormatter.getFileName(fileName, fileExtension.element)
    )
    return Unit
}
