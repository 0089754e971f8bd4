/*
 * Leaf node carrying an image source for an answer row; it starts collapsed and exposes no child
 * nodes.
 */
package app.help

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class HelpAnswerItem(val imgId: Any) : BaseExpandNode() {
        init {
            isExpanded = false
        }

        override val childNode: MutableList<BaseNode>? get() = null
    }
