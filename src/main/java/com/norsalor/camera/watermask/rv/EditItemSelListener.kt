package com.norsalor.camera.watermask.rv

/**
 * Callbacks of the flower-text option list (FlowerAdapter / FlowerVH).
 */
abstract class EditItemSelListener {

    open fun selView(flowerItem: FlowerItem) {}

    open fun deleFlower() {}
}
