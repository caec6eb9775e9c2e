// Stand-in for React Native's DoubleTapReloadRecognizer: two R presses in a row ask for a JS reload.
package com.facebook.react.devsupport

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class DoubleTapReloadRecognizer {
    private var lastTapR: Long? = null

    /** True for the second R press within 200 ms, outside text fields. */
    fun didDoubleTapR(keyCode: Int, view: View?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_R || view is EditText) return false
        val now = SystemClock.uptimeMillis()
        val doubleTap = lastTapR?.let { now - it < 200 } == true
        lastTapR = if (doubleTap) null else now
        return doubleTap
    }
}
