package co.galvania.android.reactnativebridge.bridged.model

import android.content.Context
import android.net.Uri
import java.io.File
import java.net.URLConnection

/**
 * A picked file in the app's storage, or the custom option chosen instead.
 */
class MediaPickerResult private constructor(
    val path: String?,
    val mediaType: String?,
    val isDocument: Boolean,
    val optionId: String?
) {
    companion object {
        /** [mediaType] defaults to the type the file's name implies; [context] is the picking screen. */
        fun createFromPath(context: Context, path: String, mediaType: String? = URLConnection.guessContentTypeFromName(path), isDocument: Boolean = false) =
            MediaPickerResult(path, mediaType, isDocument, null)

        fun createFromCustom(optionId: String) = MediaPickerResult(null, null, false, optionId)
    }
}

fun MediaPickerResult.toMap(): Map<String, Any?> = path?.let { File(it) }?.let { file ->
    mapOf(
        "type" to if (isDocument) "document" else "media",
        "path" to file.path,
        "uri" to Uri.fromFile(file).toString(),
        "fileName" to file.name,
        "fileSize" to file.length(),
        "mediaType" to mediaType
    )
} ?: mapOf("type" to "custom", "optionId" to optionId)
