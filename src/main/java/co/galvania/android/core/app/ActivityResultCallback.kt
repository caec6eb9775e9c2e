/*
 * Receives a result routed by CoreActivity.startActivityForResult with a callback.
 */
package co.galvania.android.core.app

import android.content.Intent

interface ActivityResultCallback {
    fun result(requestCode: Int, resultCode: Int, data: Intent?)
}
