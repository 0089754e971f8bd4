// Stand-in for Matisse (com.zhihu.matisse, modified fork), not served by any registry: the fork's
// listener gets each chosen image as it is picked; the checked listener is a slot the app clears.
package com.zhihu.matisse.listener

import android.net.Uri

fun interface OnSelectedListener {
    fun onSelected(uri: Uri, isOriginal: Boolean)
}

fun interface OnCheckedListener {
    fun onCheck(isChecked: Boolean)
}
