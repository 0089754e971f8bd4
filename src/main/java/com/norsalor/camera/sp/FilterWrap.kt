/*
 * Wraps the filter level map so Gson stores it as one JSON object.
 */
package com.norsalor.camera.sp

import androidx.annotation.Keep

@Keep
class FilterWrap(map: HashMap<String, Float>) {
    var map: HashMap<String, Float> = map
        set(value) {
            field = value
        }
}
