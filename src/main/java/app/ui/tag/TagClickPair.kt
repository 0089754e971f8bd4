/*
 * Tracks the current and previous tag for one tab. update copies the current tabPos and pos into
 * the previous tag, then sets the new selection. reset clears both tags and restores tabPos.
 */
package app.ui.tag

import com.norsalor.camera.beans.TagClickBean

class TagClickPair(var groupIndex: Int, var tabPos: Int) {
    private var previousTag: TagClickBean = TagClickBean()
    private var currentTag: TagClickBean = TagClickBean(tabPos)

    fun reset() {
        previousTag.clear()
        currentTag.clear()
        currentTag.tabPos = tabPos
    }

    fun getPreviousTag(): TagClickBean {
        return previousTag
    }

    fun getCurrentTag(): TagClickBean {
        return currentTag
    }

    fun update(subTabPos: Int, pos: Int) {
        previousTag.tabPos = currentTag.tabPos
        previousTag.pos = currentTag.pos
        currentTag.setSelectPos(subTabPos, pos)
    }
}
