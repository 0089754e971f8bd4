/*
 * Holds one icon row: its drawable, its numeric type and a mutable selected flag.
 */
package com.norsalor.camera.watermask.rv

import androidx.annotation.Keep

@Keep
data class QrCodeBean(var isSelect: Boolean = false, val img: Int, val type: Int)
