/*
 * Adapts Retrofit's Callback to onSuccess and onError for ApiResult bodies. A transport failure or
 * missing body reports a network message. A reply needing login is passed to onError first, and
 * then the stored tokens are cleared.
 */
package app.net.api

import app.settings.TokenManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * retrofit的结果回调
 */
interface ResultCallback<T : ApiResult> : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable) {
        onError("请检查网络连接状态", false);
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        val t = response.body()
        if (t != null && t.isSuccess) {
            onSuccess(t);
        } else {
            val msg = t?.message ?: "请检查网络连接状态"
            onError(msg, t?.isNeedLogin ?: false)

            if (t != null && t.isNeedLogin) {
                TokenManager.clear()
            }
        }
    }

    fun onSuccess(data: T)
    fun onError(message: String, needLogin: Boolean)
}
