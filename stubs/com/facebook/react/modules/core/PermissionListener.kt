// Stand-in for React Native's PermissionListener / PermissionAwareActivity: permission requests made for JS.
package com.facebook.react.modules.core

fun interface PermissionListener {
    /** True when the listener is done and can be dropped. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}

interface PermissionAwareActivity {
    fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener)
}
