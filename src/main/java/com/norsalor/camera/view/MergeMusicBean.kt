/*
 * Holds the chosen track URL and the original and music volumes.
 */
package com.norsalor.camera.view

import androidx.annotation.Keep

@Keep
data class MergeMusicBean(
    var url: String = "", var origin: Float = 1f, var music: Float = 0.5f
)
