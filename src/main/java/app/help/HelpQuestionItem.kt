package app.help

import d.e.a.a.a.e.c.a
import d.e.a.a.a.e.c.b_2

class HelpQuestionItem(val question: String, val helpAnswer: HelpAnswerItem) : a() {
        init {
            c(false)
        }

        /**
         * Always a one-element list holding the paired answer; HelpAnswerItem returns null here.
         */
        override fun a(): List<b_2> = listOf(helpAnswer)
    }
