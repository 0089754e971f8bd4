/*
 * Holds one filter's id, name, icon, description, adjustable intensity defaulting to 0.8, and
 * selection flag.
 */
package com.norsalor.camera.sp

import androidx.annotation.Keep

@Keep
data class FilterBean(

        val id: Int,
        val name: String,
        val icon: Int,
        var intensity: Float = 0.8f,
        val des: String = "",
        var isSelect: Boolean = false
)
