/*
 * Adds a product name and a detail line, both starting with sample text.
 */
package com.norsalor.camera.watermask.bean

/**
 *
 * 商品规格、运费 水印
 *
 */

class WaterGoodsInfoBean(wId:Long, gId:Long):BaseWaterBean(wId,gId) {
    var goodName: String = "甜酷Girl！限定款跑鞋"
    var detail: String = "998元包邮"
}
