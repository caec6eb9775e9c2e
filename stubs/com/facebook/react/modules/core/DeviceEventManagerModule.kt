// Stand-in for React Native's DeviceEventManagerModule: its emitter keeps every event sent to JS.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    class RCTDeviceEventEmitter {
        /** Every event sent to JS, in order: name to data. */
        val sentEvents: MutableList<Pair<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf())

        fun emit(eventName: String, data: Any?) {
            sentEvents += eventName to data
        }
    }
}
