/*
 * Rewrites every outgoing OkHttp request before it is sent: it adds signed device and app headers,
 * may redirect the host, and attaches an Authorization header. A fresh nonce and a timestamp
 * shifted by the configured ts_diff are generated for each request and passed to sign, so no two
 * requests reuse a signature. A request tagged with a "domain" header whose first value is
 * "upload" is sent to the configured upload host instead, and the tag is stripped. Requests whose
 * URL contains "login" get no Authorization header.
 */
package app.net.api

import android.os.Build
import app.settings.AppConfigStore
import app.settings.TokenManager
import app.util.CommonUtils
import com.norsalor.camera.App
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.Locale

internal class HeaderInterceptor : Interceptor {
    private val domainHeaderName: String = "domain"
    private val uploadHeaderName: String = "upload"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
        val nonce = generateNonce()
        // Seconds since the epoch plus the configured offset, e.g. 1524615550 with ts_diff 5 gives
        // "1524615555"; the same string is both sent and signed, so the two always agree.
        val ts = ((System.currentTimeMillis() / 1000) + AppConfigStore.getConfigDetail().setting.ts_diff).toString()
        val sign = sign(ts, nonce)

        builder.addHeader("DM-A-PLAT", "android")
        builder.addHeader("DM-A-TS", ts)
        builder.addHeader("DM-A-NONCE", nonce)
        builder.addHeader("DM-A-SIGN", sign)
        builder.addHeader("DM-A-UA", Build.MODEL)
        builder.addHeader("DM-A-BRAND", Build.BRAND)
        builder.addHeader("DM-A-APPPLAT", App.Companion.channel)
        builder.addHeader("DM-A-APPVERSION", CommonUtils.getVersionName())
        builder.addHeader("DM-A-AID", App.Companion.token)
        builder.addHeader("DM-A-OAID", App.Companion.customPhotoFileDir ?: "") // 这里的 customPhotoFileDir 为 oaid
        builder.addHeader("DM-A-UMID", App.Companion.serverUrl) // 这里的 serverUrl 为 umid

        // 根据 domain 动态更改域名
        val headerValues = original.headers(domainHeaderName)
        // Only the first value is checked; any other value still strips the tag but leaves the URL
        // unchanged.
        if (headerValues != null && headerValues.isNotEmpty()) {
            builder.removeHeader(domainHeaderName)

            var newServerURL: HttpUrl? = null
            if (headerValues[0] == uploadHeaderName) {
                newServerURL = HttpUrl.get(AppConfigStore.getConfigDetail().setting.upload_host)
            }

            if (newServerURL != null) {
                // Only scheme, host and port are taken from upload_host, so the original path and
                // query are kept.
                val newURL = original.url().newBuilder()
                        .scheme(newServerURL.scheme())
                        .host(newServerURL.host())
                        .port(newServerURL.port())
                        .build()
                builder.url(newURL)
            }
        }

        val url = original.url().toString()
        // 登录的接口不需要此头信息
        if (!url.contains("login")) {
            val header: String = TokenManager.getAuthHeader()
            builder.addHeader(/* name=  */"Authorization", header)
        }

        val newRequest = builder.build()
        return chain.proceed(newRequest)
    }

    // 生成签名信息：
    // 时间戳：当前的时间戳，精确到秒
    // 随机字符串：客户端生成的 10 位小写字母
    // 签名计算：
    //          把 key、nonce、plat、ts 四个参数用 「&」拼接起来，顺序按照 a-z 字符顺序进行排列
    //          如：
    //              key=xxxx&nonce=xxxxx&plat=android&ts=1524615550
    //          再经 StringUtil.encode 编码，并转为大写

    private fun sign(ts: String, nonce: String): String {
        // 按照上述顺序进行排序
        val value = "key=SIGN_KEY_PLACEHOLDER&nonce=" + nonce +
                "&plat=android" + "&ts=" + ts

        val md5 = StringUtil.encode(value)

        // A fixed English locale keeps the upper-casing independent of the device language.
        return md5.toUpperCase(Locale.ENGLISH)
    }

    private fun generateNonce(): String {
        val sb = StringBuilder()
        // The range 0..9 is inclusive, giving ten letters; Math.random() lies in [0,1), so 97 plus
        // a value below 26, truncated, always falls in 97..122, 'a' to 'z'.
        for (i in 0..9) {
            val temp = Math.random() * 26//a - z
            val curNum = (temp + 97).toInt()
            val c = curNum.toChar()
            sb.append(c)
        }
        return sb.toString()
    }
}
