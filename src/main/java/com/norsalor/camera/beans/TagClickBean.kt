/*
 * Mutable record of a tag selection: a tab index plus an item index, where pos -1 means nothing is
 * selected.
 */
package com.norsalor.camera.beans

/**
 * 标签点击信息记录
 */
data class TagClickBean(
    var tabPos:Int = 0, //选择tab 下标
    var pos:Int = -1 // -1: 为未选择， >= 0 下标
) {

    fun clear() {
        tabPos = 0
        pos = -1
    }

    fun isSelect():Boolean {
        return pos != -1
    }

    fun setSelectPos(tabPos:Int,pos:Int) {
        this.tabPos = tabPos
        this.pos = pos
    }

}
