/*
 * Lets JS pick media through the system camera, image library or document picker, or through
 * custom option ids the user chooses in a dialog. A picker is started for result with one fixed
 * request code, and the request's source, handler and promise are kept in a single pending slot
 * until the result comes back. The result's URI is copied into app storage, or else the bitmap in
 * the result's "data" extra is saved there, and the saved file's path goes to the handler. Errors,
 * cancels and unknown sources reject the promise with E_NO_ACTIVITY, E_PICKER_CANCELLED or
 * E_UNKNOWN_SOURCE.
 */
package co.galvania.android.reactnativebridge.bridged

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import co.galvania.android.core.pickers.mediaPicker.models.SpencerMediaPickerResult
import co.galvania.android.core.storage.dataManager.StorageDataManager
import co.novemberfive.android.spencer.core.R
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

/**
 * Exposed to JS as "SpencerMediaPicker". Picks with the system's camera, image library or document
 * picker, or lets the user choose one of JS's custom options; the picked content is copied into the
 * app's storage and PickMediaResultHandler resolves the promise with its map.
 */
class RNMediaPicker(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), ActivityEventListener {

    /**
     * One slot, so only one picker request is tracked at a time; a new open replaces the previous
     * one.
     */
    private var pending: Triple<String, PickMediaResultHandler, Promise>? = null

    init {
        // Registering at creation routes every activity result through onActivityResult.
        reactApplicationContext.addActivityEventListener(this)
    }

    /**
     * [sources]: "camera", "library", "document". One source and no [customOptions] opens its picker
     * at once; otherwise the user chooses among the sources and the custom option ids.
     */
    @ReactMethod
    fun pickMedia(sources: ReadableArray, customOptions: ReadableArray, promise: Promise) {
        // Picking needs an AppCompatActivity; without one the promise is rejected and nothing
        // opens.
        val activity = currentActivity as? AppCompatActivity ?: return promise.reject(E_NO_ACTIVITY, "No screen to pick from")
        val sourceIds = sources.toArrayList().map { it.toString() }
        val optionIds = customOptions.toArrayList().map { it.toString() }
        val handler = PickMediaResultHandler(activity, sourceIds, optionIds, promise)
        // A single source with no custom options skips the dialog.
        if (sourceIds.size == 1 && optionIds.isEmpty()) return open(activity, sourceIds[0], handler, promise)
        // Sources use their string resource as title, or their raw id if none exists; custom ids
        // are shown as given. With sources [camera, library] and options [scan], index 2 picks
        // Custom("scan").
        val titles = sourceIds.map { SOURCE_TITLES[it]?.let { title -> activity.getString(title) } ?: it } + optionIds
        AlertDialog.Builder(activity)
            .setItems(titles.toTypedArray()) { _, which ->
                if (which < sourceIds.size) open(activity, sourceIds[which], handler, promise)
                else handler(SpencerMediaPickerResult.Custom(optionIds[which - sourceIds.size]))
            }
            .setOnCancelListener { promise.reject(E_CANCELLED, "Nothing was picked") }
            .show()
    }

    private fun open(activity: Activity, source: String, handler: PickMediaResultHandler, promise: Promise) {
        // An unknown source rejects here before any pending state is stored.
        val intent = when (source) {
            SOURCE_CAMERA -> Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            SOURCE_LIBRARY -> Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            SOURCE_DOCUMENT -> Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            else -> return promise.reject(E_UNKNOWN_SOURCE, "Unknown source $source")
        }
        // Stored before the picker starts so the result can be matched to its source, handler and
        // promise.
        pending = Triple(source, handler, promise)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with another request code, or with no pending request, are ignored.
        val (source, handler, promise) = pending?.takeIf { requestCode == REQUEST_CODE } ?: return
        // Cleared before handling so a repeated result cannot be handled twice.
        pending = null
        // A non-OK result gives no file; otherwise the URI is tried first, then the bitmap extra.
        val file = if (resultCode != Activity.RESULT_OK) null else
            data?.data?.let { StorageDataManager.copyToAppStorage(activity, it) }
                ?: data?.getParcelableExtra<Bitmap>("data")?.let { StorageDataManager.saveToAppStorage(activity, it) }
        // The handler receives an Intent with only the saved file's path, under "path".
        val picked = Intent().putExtra("path", (file ?: return promise.reject(E_CANCELLED, "Nothing was picked")).path)
        handler(
            when (source) {
                SOURCE_CAMERA -> SpencerMediaPickerResult.Camera(picked)
                // Any source other than camera and library reaches this point only as document.
                SOURCE_LIBRARY -> SpencerMediaPickerResult.Library(picked)
                else -> SpencerMediaPickerResult.Document(picked)
            }
        )
    }

    override fun getName() = "SpencerMediaPicker"

    companion object {
        const val SOURCE_CAMERA = "camera"
        const val SOURCE_LIBRARY = "library"
        const val SOURCE_DOCUMENT = "document"
        /**
         * Fixed code that onActivityResult uses to recognise this module's picker results.
         */
        const val REQUEST_CODE = 4711
        const val E_NO_ACTIVITY = "E_NO_ACTIVITY"
        const val E_CANCELLED = "E_PICKER_CANCELLED"
        const val E_UNKNOWN_SOURCE = "E_UNKNOWN_SOURCE"
        private val SOURCE_TITLES = mapOf(
            SOURCE_CAMERA to R.string.rn_media_picker_camera,
            SOURCE_LIBRARY to R.string.rn_media_picker_library,
            SOURCE_DOCUMENT to R.string.rn_media_picker_document
        )
    }
}
