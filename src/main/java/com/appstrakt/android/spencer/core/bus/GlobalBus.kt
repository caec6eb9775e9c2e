package com.appstrakt.android.spencer.core.bus

import java.util.concurrent.CopyOnWriteArrayList

/** App-wide events: [post] hands an event to every registered listener on the posting thread. */
class GlobalBus private constructor() {

    private val listeners = CopyOnWriteArrayList<(Any) -> Unit>()

    fun register(listener: (Any) -> Unit) {
        listeners.add(listener)
    }

    fun unregister(listener: (Any) -> Unit) {
        listeners.remove(listener)
    }

    fun post(event: Any) {
        listeners.forEach { it(event) }
    }

    companion object {
        private val instance = GlobalBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
