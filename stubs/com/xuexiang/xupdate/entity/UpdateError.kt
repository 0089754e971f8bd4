// Stands in for XUpdate's UpdateError (com.xuexiang.xupdate.entity): a failure with a code.
package com.xuexiang.xupdate.entity

class UpdateError(val code: Int, message: String?) : Throwable(message) {
    companion object {
        const val CHECK_NET_REQUEST_ERROR = 2000
        const val CHECK_NO_WIFI = 2001
        const val CHECK_NO_NEW_VERSION = 2004
        const val CHECK_PARSE = 2006
        const val PROMPT_ACTIVITY_DESTROY = 3001
        const val DOWNLOAD_FAILED = 4000
        const val INSTALL_FAILED = 5000
    }
}
