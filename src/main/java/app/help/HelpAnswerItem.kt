package app.help

import d.e.a.a.a.e.c.a
import d.e.a.a.a.e.c.b_2

/**
 * imgId is Any; HelpAnswerProvider passes it unchanged when loading the answer image.
 */
class HelpAnswerItem(val imgId: Any) : a() {
        init {
            c(false)
        }

        override fun a(): List<b_2>? = null
    }
