/*
 * Stores the login token through BasePrefs under tokenKey and keeps an in-memory copy that
 * getAuthHeader fills on first use. setToken writes both copies, and clear stores an empty token,
 * which hasToken reads as logged out because the header is then just "Bearer ".
 */
package app.settings

object TokenManager: BasePrefs() {
    private var tokenKey = "net_key_token"

    @Volatile
    private var cachedToken: String? = null
    const val keyPrefix="net_"
    override fun clear() {
        setToken("")
    }

    fun getAuthHeader(): String{
        if(cachedToken == null) {
            cachedToken= getString(tokenKey, "")
        }
        return "Bearer $cachedToken"
    }


    fun hasToken():Boolean{
        return getAuthHeader()!="Bearer "
    }
    /**
     * @return 是否登录过
     */
    fun isLoggedIn(): Boolean {
        return hasToken()
    }


    /**
     * 保存 token
     */
    fun setToken(token: String) {
        cachedToken=token
        putString(tokenKey, token)
    }
}
