// Stands in for Umeng push's PushAgent (com.umeng.message), which no registry here serves. Push
// is not rebuilt: onAppStart registers nothing.
package com.umeng.message

import android.content.Context

class PushAgent private constructor() {
    fun onAppStart() {}

    companion object {
        private val instance by lazy { PushAgent() }

        @JvmStatic
        fun getInstance(context: Context): PushAgent = instance
    }
}
