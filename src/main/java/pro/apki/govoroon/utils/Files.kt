package pro.apki.govoroon.utils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import pro.apki.govoroon.common.widgets.ImageFileCreator

/**
 * Copies a picked or taken photo into a new file of the app and returns that file's content uri
 * (through the app's FileProvider), so the photo stays readable after the source is gone.
 */
fun Context.toLocalFile(uri: Uri): Uri {
    val file = ImageFileCreator.createImageFile(this)
    // Throws when the resolver gives no stream for the uri.
    contentResolver.openInputStream(uri)!!.use { input ->
        file.outputStream().use { input.copyTo(it) }
    }
    // The authority has to be the FileProvider declared as the package name plus ".provider".
    return FileProvider.getUriForFile(this, "$packageName.provider", file)
}
