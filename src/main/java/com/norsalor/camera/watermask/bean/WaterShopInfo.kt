/*
 * Serializable shop entry: only name may be null, and both prices default to empty.
 */
package com.norsalor.camera.watermask.bean

import java.io.Serializable

class WaterShopInfo(
    var name: String? = null,
    var price: String = "",
    var underPrice: String = ""
) : Serializable
