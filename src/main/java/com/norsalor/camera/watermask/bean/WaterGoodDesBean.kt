/*
 * Adds title and description text, each with an optional GoodDesTextConfig that starts as null.
 */
package com.norsalor.camera.watermask.bean

class WaterGoodDesBean(wId:Long, gId:Long): BaseWaterBean(wId,gId) {
  var title = ""

  var des = ""

  var titleConfig: GoodDesTextConfig? = null
  var desConfig: GoodDesTextConfig? = null
}
