// Stands in for XUpdate's OnUpdateFailureListener (com.xuexiang.xupdate.listener).
package com.xuexiang.xupdate.listener

import com.xuexiang.xupdate.entity.UpdateError

fun interface OnUpdateFailureListener {
    fun onFailure(error: UpdateError)
}
