package app.util

import android.content.Context
import android.util.Log

/**
 * Analytics events. There is no analytics backend here, so each event is written to the log.
 */
object TrackingState {

    private const val TAG = "TrackingState"

    /** Names tracked with once = true since the last resetTrackingKey. */
    private val trackedKeys = HashSet<String>()

    fun trackEvent(context: Context?, name: String, params: Map<String, Any?> = emptyMap()) {
        Log.i(TAG, if (params.isEmpty()) name else "$name $params")
    }

    /**
     * A click event; with once = true the same name is recorded only once until resetTrackingKey.
     */
    fun trackClickEvent(context: Context?, name: String, params: Map<String, Any?>, once: Boolean) {
        if (once && !trackedKeys.add(name)) return
        trackEvent(context, name, params)
    }

    fun resetTrackingKey() {
        trackedKeys.clear()
    }
}
