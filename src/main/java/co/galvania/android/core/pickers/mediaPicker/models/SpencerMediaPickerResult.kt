package co.galvania.android.core.pickers.mediaPicker.models

import android.content.Intent

/**
 * What the media picker returns: the picked content's intent (its copy in the app's storage under
 * the "path" extra) per source, or the id of the custom option chosen.
 */
sealed class SpencerMediaPickerResult {
    class Camera(val intent: Intent) : SpencerMediaPickerResult()
    class Library(val intent: Intent) : SpencerMediaPickerResult()
    class Document(val intent: Intent) : SpencerMediaPickerResult()
    class Custom(val optionId: String) : SpencerMediaPickerResult()
}
