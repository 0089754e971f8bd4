/*
 * Collapsed-by-default question node whose only child is its answer, returned in a new list on
 * each read.
 */
package app.help

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class HelpQuestionItem(val question: String, val helpAnswer: HelpAnswerItem) : BaseExpandNode() {
        init {
            isExpanded = false
        }

        override val childNode: MutableList<BaseNode> get() = mutableListOf(helpAnswer)
    }
