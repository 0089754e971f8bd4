/*
 * Serializable holder for a text's size, color string and font name.
 */
package com.norsalor.camera.watermask.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class GoodDesTextConfig(
    var textSize: Float,
    var textColor: String,
    var font: String,
) : Serializable
