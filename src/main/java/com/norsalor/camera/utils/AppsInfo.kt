/*
 * Wraps a mutable list of name strings in a single kept data object.
 */
package com.norsalor.camera.utils

import androidx.annotation.Keep

@Keep
data class AppsInfo(
    var names: ArrayList<String>
)
