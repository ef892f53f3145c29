package chat.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.utils.PermissionUtil
import extensions.isNotNull

// 301 opens a file chooser, 302 opens the camera once the permission is granted.
internal fun attachmentPickerAction(action: Int, fragment: ChatFragment): Any {
    if (action == 301) {
        if (fragment.activity.isNotNull()) {
            // The intent asks for any MIME type, and only openable content, so the result can be
            // read as a stream.
            Intent().also { intent ->
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.action = Intent.ACTION_GET_CONTENT
                try {
                    fragment.filePickLauncher.launch(
                        Intent.createChooser(intent, "Select a File to Upload")
                    )
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        fragment.activity,
                        "Please install a File Manager.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    } else if (action == 302) {
        // On API 22 and below this branch is skipped and falls through to the rationale check.
        if (fragment.activity.isNotNull()
            && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
            && ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        ) {
            ChatFragment.openCamera(fragment)
        } else if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            PermissionUtil.requestPermission(Manifest.permission.CAMERA)
        }
    }
    return Unit
}
