/*
 * Checks the app's HTTP layer without a network for the header tests: `sent` builds a real
 * OkHttpClient whose last interceptor records the request as HeaderInterceptor left it and answers
 * 200 with "{}" itself. The signing test rebuilds the expected MD5 signature from the timestamp
 * and nonce headers. The host test puts an upload_host into AppConfigStore and checks the
 * rewritten URL. The login-error test goes through ApiManager to the local ApiServer and waits for
 * ResultCallback on the main looper. TokenManager and AppConfigStore are global, so each test sets
 * the state it needs first.
 */
package com.norsalor.camera

import app.net.api.ApiManager
import app.net.api.HeaderInterceptor
import app.net.api.ResultCallback
import app.settings.AppConfigStore
import app.settings.TokenManager
import com.norsalor.camera.net.bean.UserInfoResponse
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

/** The HTTP layer: signed headers, the upload host switch, and ResultCallback's error path. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /** Sends [request] through HeaderInterceptor and returns what would go on the wire. */
    private fun sent(request: Request): Request {
        // Set by the recording interceptor; it is added after HeaderInterceptor, so it sees the
        // request with the headers and URL changes already applied.
        var seen: Request? = null
        val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).addInterceptor { chain ->
            seen = chain.request()
            // Never calls proceed, so no connection is opened; the 200 answer lets execute return
            // normally.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()
        }.build()
        // execute is synchronous, so seen is filled by the time it returns.
        client.newCall(request).execute().close()
        return seen!!
    }

    @Test
    fun requestsAreSignedAndCarryTheToken() {
        TokenManager.setToken("t1")
        val request = sent(Request.Builder().url("http://127.0.0.1:18080/user/info").build())
        val ts = request.header("DM-A-TS")!!
        val nonce = request.header("DM-A-NONCE")!!
        // The nonce must be exactly ten lowercase letters.
        assertTrue(nonce.matches(Regex("[a-z]{10}")))
        // Expected signature: MD5 of the parameters in key order, using the ts and nonce read back
        // from the request, as upper-case hex with two digits per byte.
        val md5 = MessageDigest.getInstance("MD5")
            .digest("key=SIGN_KEY_PLACEHOLDER&nonce=$nonce&plat=android&ts=$ts".toByteArray())
            .joinToString("") { "%02X".format(it) }
        assertEquals(md5, request.header("DM-A-SIGN"))
        assertEquals("Bearer t1", request.header("Authorization"))
        // The wechat login path gets no Authorization header even though a token is set.
        assertNull(sent(Request.Builder().url("http://127.0.0.1:18080/login/wechat").build()).header("Authorization"))
    }

    @Test
    fun theUploadHeaderMovesTheRequestToTheUploadHost() {
        val config = AppConfigStore.getConfigDetail()
        // The copy replaces only upload_host and keeps the rest of the config.
        AppConfigStore.setConfigDetail(config.copy(setting = config.setting.copy(upload_host = "http://upload.invalid:9000/")))
        // The "upload" domain header triggers the switch; the path and query must survive it.
        val request = sent(Request.Builder().url("http://127.0.0.1:18080/upload/file?a=1").header("domain", "upload").build())
        assertEquals("http://upload.invalid:9000/upload/file?a=1", request.url().toString())
        assertNull(request.header("domain"))
        // Without the header the host is left as given.
        val plain = sent(Request.Builder().url("http://127.0.0.1:18080/config").build())
        assertEquals("127.0.0.1", plain.url().host())
    }

    @Test
    fun aLoginErrorReachesOnErrorAndClearsTheToken() {
        // The local ApiServer must be running before getUserInfo is sent to it.
        AppHost.server()
        TokenManager.setToken("no-such-token")
        var error: Pair<String, Boolean>? = null
        ApiManager.apiService.getUserInfo().enqueue(object : ResultCallback<UserInfoResponse> {
            override fun onSuccess(data: UserInfoResponse) {}
            override fun onError(message: String, needLogin: Boolean) {
                error = message to needLogin
            }
        })
        // enqueue answers asynchronously; waitFor runs the main looper so the callback can be
        // delivered.
        assertTrue(AppHost.waitFor { error != null })
        // The second value is needLogin, which must be true for this token.
        assertTrue(error!!.second)
        assertFalse(TokenManager.isLoggedIn())
    }
}
