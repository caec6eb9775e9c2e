package co.galvania.android.core.storage.dataManager

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.net.URLConnection

/**
 * Files the app keeps in its own storage (folder "media" of its files dir).
 */
object StorageDataManager {

    /** Copies the content behind [uri] into the app's storage under its display name; null when it cannot be read. */
    fun copyToAppStorage(context: Context, uri: Uri): File? {
        val name = runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        }.getOrNull() ?: uri.lastPathSegment ?: "picked"
        return runCatching {
            context.contentResolver.openInputStream(uri)!!.use { input ->
                newFile(context, name).also { file -> file.outputStream().use { input.copyTo(it) } }
            }
        }.getOrNull()
    }

    /** Saves [bitmap] as a JPEG in the app's storage. */
    fun saveToAppStorage(context: Context, bitmap: Bitmap): File =
        newFile(context, "photo.jpg").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }

    /** The MIME type of the image at [path], from its first bytes, else from its name; null when unknown. */
    fun getImageMediaType(path: String, context: Context): String? =
        runCatching { File(path).inputStream().buffered().use { URLConnection.guessContentTypeFromStream(it) } }.getOrNull()
            ?: URLConnection.guessContentTypeFromName(path)

    private fun newFile(context: Context, name: String) =
        File(File(context.filesDir, "media").apply { mkdirs() }, "${System.currentTimeMillis()}_${File(name).name}")
}
