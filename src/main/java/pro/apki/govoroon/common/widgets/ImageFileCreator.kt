/*
 * Creates an empty, uniquely named .jpg file in the app's external Pictures directory.
 */
package pro.apki.govoroon.common.widgets

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ImageFileCreator {

    fun createImageFile(context: Context): File {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds random characters after the timestamp prefix, so two calls within
        // one second still get separate files; a null storageDir falls back to the system temp
        // directory.
        return File.createTempFile(
                timestamp,
                ".jpg",
                storageDir
        )
    }
}
