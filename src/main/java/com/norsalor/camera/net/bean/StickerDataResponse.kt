/*
 * Carries a total count alongside a list of stickers.
 */
package com.norsalor.camera.net.bean

data class StickerDataResponse(val total: Int, var list: List<StickerBean>)
