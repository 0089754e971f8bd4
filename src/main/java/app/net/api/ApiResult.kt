/*
 * Classifies a server reply by its return code, where 0 means success and 400 means the user must
 * log in again.
 */
package app.net.api

interface ApiResult {
    val isSuccess: Boolean
        get() = serverReturnCode == 0
    val serverReturnCode: Int
    val isNeedLogin: Boolean
        get() = serverReturnCode == 400
    val message: String?
}
