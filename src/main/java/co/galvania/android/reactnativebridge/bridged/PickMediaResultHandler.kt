/*
 * Callback the media picker invokes with its result; it turns each SpencerMediaPickerResult
 * variant into a MediaPickerResult and settles the promise it was built with. Camera, library and
 * document results are read from the intent's "path" extra and differ only in the extra arguments
 * passed to createFromPath. A built result goes to JavaScript as a WritableMap via toMap and
 * SpencerMapParser. A null result, such as a missing extra, rejects with
 * RNMediaPicker.E_CANCELLED.
 */
package co.galvania.android.reactnativebridge.bridged

import androidx.appcompat.app.AppCompatActivity

import co.galvania.android.core.pickers.mediaPicker.models.SpencerMediaPickerResult
import co.galvania.android.core.storage.dataManager.StorageDataManager
import co.galvania.android.reactnativebridge.SpencerMapParser
import co.galvania.android.reactnativebridge.bridged.model.MediaPickerResult
import co.galvania.android.reactnativebridge.bridged.model.toMap

import com.facebook.react.bridge.Promise

internal class PickMediaResultHandler(
    private val context: AppCompatActivity,
    private val pickMediaConfigs: List<*>,
    private val customActions: List<*>,
    private val promise: Promise,
) : (SpencerMediaPickerResult) -> Unit {

    override fun invoke(result: SpencerMediaPickerResult) {
        val finalResult = when (result) {
            is SpencerMediaPickerResult.Camera -> {
                // takeIf yields null when the intent has no "path" extra, and the chain then gives
                // null, which ends in the cancelled rejection.
                result.intent.takeIf { it.hasExtra("path") }
                    ?.getStringExtra("path")
                    ?.let {
                        MediaPickerResult.createFromPath(
                            context = context,
                            path = it,
                        )
                    }
            }
            is SpencerMediaPickerResult.Library -> {
                result.intent.takeIf { it.hasExtra("path") }
                    ?.getStringExtra("path")
                    ?.let {
                        MediaPickerResult.createFromPath(
                            context = context,
                            path = it,
                            mediaType = StorageDataManager.getImageMediaType(it, context),
                        )
                    }
            }
            is SpencerMediaPickerResult.Custom -> {
                // Custom actions carry no intent, only the chosen option id, so this branch does
                // not depend on an extra.
                MediaPickerResult.createFromCustom(
                    optionId = result.optionId,
                )
            }
            is SpencerMediaPickerResult.Document -> {
                result.intent.takeIf { it.hasExtra("path") }
                    ?.getStringExtra("path")
                    ?.let {
                        MediaPickerResult.createFromPath(
                            context = context,
                            path = it,
                            isDocument = true,
                        )
                    }
            }
        }

        // promise.resolve returns Unit, which is never null, so the elvis branch runs only when
        // finalResult itself is null.
        finalResult?.let {
            promise.resolve(SpencerMapParser.mapToWritableMap(it.toMap()))
        } ?: promise.reject(RNMediaPicker.E_CANCELLED, "Nothing was picked")
    }
}
