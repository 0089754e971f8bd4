package com.norsalor.camera.adapters

import app.help.HelpAnswerItem
import app.help.HelpAnswerProvider
import app.help.HelpQuestionItem
import app.help.HelpQuestionProvider
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Node adapter for the help list. It registers one provider for question nodes and one for answer
 * nodes. It maps each node's class to ITEM_QUESTION or ITEM_ANSWER, and the base adapter uses that
 * type to pick a provider. Any other node class gets -1.
 */
class VIPHelpQAAdapter : BaseNodeAdapter() {

    companion object {
        const val ITEM_QUESTION = 1
        const val ITEM_ANSWER = 2
    }

    init {
        addNodeProvider(HelpQuestionProvider())
        addNodeProvider(HelpAnswerProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val bean = data[position]
        return when (bean) {
            is HelpQuestionItem -> ITEM_QUESTION
            is HelpAnswerItem -> ITEM_ANSWER
            else -> -1
        }
    }
}
