package com.norsalor.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.TokenManager
import app.settings.UserManager
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.share.Share
import com.google.gson.JsonParser
import com.norsalor.camera.activity.AfterTakePhotoActivity
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.activity.VIPDetailActivity
import com.norsalor.camera.activity.VIPReturnActivity
import com.norsalor.camera.activity.VipHelpActivity
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.album.UserProfileActivity
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.login.LoginHintAfterSavedDialog
import com.norsalor.camera.login.LoginHintDialog
import com.norsalor.camera.login.LoginWrapActivity
import com.norsalor.camera.login.PhoneBindActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.main.VIPHint2Dialog
import com.norsalor.camera.net.bean.PhoneBindBean
import com.norsalor.camera.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** WeChat and SMS login, the stored session, the login hints, the SDK callbacks and the VIP screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoginVipTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedOut() {
        // AppHost.server() is called first and its result is dropped, so whatever it prepares on
        // first use is in place before the token is touched.
        AppHost.server()
        // TokenManager's cache outlives a test: App.onCreate may have asked for another test's user.
        TokenManager.setToken("")
        // AppHost.settle runs between the token reset and UserManager.clear, so the user is
        // cleared last.
        AppHost.settle()
        UserManager.clear()
    }

    /**
     * Returns the intent of the next started activity without starting it; tests check its
     * component and may hand it to AppHost.start.
     */
    private fun next() = AppHost.awaitStarted()

    /**
     * Null when no toast has been shown yet.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** A user's pause between taps: the app's buttons drop a tap within 800 ms of the last. */
    private fun pause() = Thread.sleep(850)

    private fun freshMobile() = "139" + Random.nextInt(10_000_000, 100_000_000)

    /** A new account on the stand-in as login/wechat makes one; its token. */
    private fun weChatAccount(unionid: String = "wx-" + UUID.randomUUID()): String =
        ApiManager.apiService.wechatLogin(mapOf("unionid" to unionid)).execute().body()!!.data!!["token"].asString

    /** The phone page as PhotoCollectionActivity opens it for a user without a mobile. */
    private fun phonePage(): Activity =
        AppHost.start(Intent(app, PhoneBindActivity::class.java).putExtra("fromPage", "大麦相册"))

    /**
     * The field reformats what is typed, as the check after the first login shows.
     */
    private fun typePhone(page: Activity, mobile: String) = page.findViewById<EditText>(R.id.edt_phone_number).setText(mobile)

    private fun sendCode(page: Activity) {
        // Without this wait the tap could fall within 800 ms of the previous one and be dropped.
        pause()
        AppHost.tap("获取验证码")
        // The submit button appearing is the sign that a code was sent.
        assertTrue(AppHost.waitFor { AppHost.find("提交") != null })
    }

    private fun loginButtonEnabled(page: Activity) = page.findViewById<View>(R.id.btn_login).isEnabled

    @Test
    fun weChatThenTheSmsCodeStoreTheTokenAndTheUser() {
        // The stand-in SDK hands back this install's WeChat profile: a new account, with no mobile.
        AppHost.start(Intent(app, LoginWrapActivity::class.java))
        AppHost.tap("微信登录")
        // The WeChat login lands on the phone page, since the new account has no mobile, yet the
        // session is already stored.
        val bind = next()
        assertEquals(PhoneBindActivity::class.java.name, bind.component!!.className)
        val session = TokenManager.getAuthHeader()
        assertTrue(TokenManager.isLoggedIn())

        // One-click login reports itself unavailable, so the page waits on the SMS path.
        val page = AppHost.start(bind)
        val mobile = freshMobile()
        typePhone(page, mobile)
        // The digits are grouped 3-4-4: 13912345678 shows as "139 1234 5678".
        assertEquals("${mobile.take(3)} ${mobile.substring(3, 7)} ${mobile.takeLast(4)}",
            page.findViewById<EditText>(R.id.edt_phone_number).text.toString())
        // The agreement must be ticked, or getting a code only shows a toast, as
        // numbersThePageOrTheStandInRefuseSendNoCode shows.
        page.findViewById<View>(R.id.iv_agree).performClick()
        sendCode(page)
        val countdown = page.findViewById<TextView>(R.id.tv_get_verify)
        // The countdown reads like "59s"; dropping the "s" gives the seconds, so after two idle
        // seconds "57s" is expected.
        val before = countdown.text.toString().removeSuffix("s").toInt()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("${before - 2}s", countdown.text.toString())
        assertFalse(countdown.isClickable)

        page.findViewById<EditText>(R.id.edt_verify).setText(AppHost.server().lastSmsCode(mobile))
        pause()
        AppHost.tap("提交")
        assertEquals(PhotoCollectionActivity::class.java.name, next().component!!.className)
        assertEquals("登录成功", toast())
        // Binding the mobile keeps the session that the WeChat login stored, rather than replacing
        // it.
        assertEquals(session, TokenManager.getAuthHeader())
        // The stored mobile is masked as 3****4: 13912345678 becomes "139****5678".
        assertEquals("${mobile.take(3)}****${mobile.takeLast(4)}", UserManager.getEncMobile())
    }

    @Test
    fun aWrongCodeIsRefusedAndTheRightOneStillBinds() {
        // A token set directly skips the WeChat screen and starts on the phone page.
        TokenManager.setToken(weChatAccount())
        val page = phonePage()
        val mobile = freshMobile()
        typePhone(page, mobile)
        page.findViewById<View>(R.id.iv_agree).performClick()
        sendCode(page)
        val code = AppHost.server().lastSmsCode(mobile)
        // The wrong code always differs from the real one: 111111 when the real code is 000000,
        // else 000000.
        page.findViewById<EditText>(R.id.edt_verify).setText(if (code == "000000") "111111" else "000000")
        pause()
        AppHost.tap("提交")
        assertTrue(AppHost.waitFor { toast() == "验证码错误或已过期" })
        // A refused code starts nothing, keeps the page open and binds no mobile.
        assertNull(AppHost.nextStarted())
        assertFalse(page.isFinishing)
        assertFalse(UserManager.hasMobile())

        // The same code still works after a wrong attempt.
        page.findViewById<EditText>(R.id.edt_verify).setText(code)
        pause()
        AppHost.tap("提交")
        assertEquals(PhotoCollectionActivity::class.java.name, next().component!!.className)
        assertTrue(UserManager.hasMobile())
    }

    @Test
    fun numbersThePageOrTheStandInRefuseSendNoCode() {
        TokenManager.setToken(weChatAccount())
        val page = phonePage()
        // Without the agreement ticked nothing is sent.
        val mobile = freshMobile()
        typePhone(page, mobile)
        AppHost.tap("获取验证码")
        assertEquals("您必须同意用户协议和隐私政策才能登录", toast())
        // No code is recorded for this mobile, so none was sent.
        assertNull(AppHost.server().lastSmsCode(mobile))

        // A number the stand-in refuses: its message, and the button is free again for a retry.
        page.findViewById<View>(R.id.iv_agree).performClick()
        typePhone(page, "2" + mobile.drop(1))
        pause()
        AppHost.tap("获取验证码")
        assertTrue(AppHost.waitFor { toast() == "请输入正确的手机号" })
        assertNotNull(AppHost.find("获取验证码"))
        assertEquals("重新获取", page.findViewById<TextView>(R.id.tv_get_verify).text.toString())
        assertTrue(loginButtonEnabled(page))

        // An empty number: the button is disabled, and a tap sends nothing.
        typePhone(page, "")
        assertFalse(loginButtonEnabled(page))
        pause()
        AppHost.tap("获取验证码")
        // A condition that never holds turns waitFor into a plain wait of the given milliseconds.
        AppHost.waitFor(500) { false }
        assertEquals("请输入正确的手机号", toast())
        assertNotNull(AppHost.find("获取验证码"))
    }

    @Test
    fun weChatLoginReturnsAtOnceForAnAccountWithAMobile() {
        AppHost.start(Intent(app, LoginWrapActivity::class.java))
        AppHost.tap("微信登录")
        // The first WeChat login creates this install's account, with no mobile.
        assertEquals(PhoneBindActivity::class.java.name, next().component!!.className)
        // This WeChat account binds a mobile elsewhere, then logs out.
        val mobile = freshMobile()
        ApiManager.apiService.sendSmsCode(mapOf("mobile" to mobile)).execute()
        // These calls use the session the WeChat login stored, binding the mobile to that account.
        ApiManager.apiService.bindMobile(PhoneBindBean(mobile = mobile, sms_code = AppHost.server().lastSmsCode(mobile))).execute()
        // An empty token is how the test logs out; the next WeChat login returns the same
        // install's account.
        TokenManager.setToken("")

        // key_need_return asks the login screen to finish with a result instead of going on.
        val login = AppHost.start(Intent(app, LoginWrapActivity::class.java).putExtra("key_need_return", true))
        pause()
        // The login button is tapped as a view, after a pause, so the tap is not dropped.
        AppHost.tap(login.findViewById<View>(R.id.btn_login))
        // A caller waiting on the login (BaseActivity.gotoLogin) gets RESULT_OK, with no phone page.
        assertTrue(AppHost.waitFor { login.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertNull(AppHost.nextStarted())
        assertTrue(TokenManager.isLoggedIn())
        assertTrue(UserManager.hasMobile())
    }

    @Test
    fun theSessionSurvivesARestartAndLoggingOutClearsIt() {
        TokenManager.setToken("demo-token-10001")
        var loaded = false
        // Only the success callback sets the flag; a failed fetch shows up as waitFor timing out.
        ApiManager.fetchUserInfo({ loaded = true }, {})
        assertTrue(AppHost.waitFor { loaded })
        restart()
        assertEquals("Bearer demo-token-10001", TokenManager.getAuthHeader())
        assertEquals("示例店铺", UserManager.getNickname())
        assertTrue(UserManager.hasMobile())

        // Log out from the profile page, as a user does.
        AppHost.start(Intent(app, UserProfileActivity::class.java))
        AppHost.tap("退出登录")
        // Logging out from the profile goes back to Home.
        assertEquals(HomeActivity::class.java.name, next().component!!.className)
        restart()
        assertFalse(TokenManager.isLoggedIn())
        // After logout the user id reads back as an empty string, not null.
        assertEquals("", UserManager.getUserId())
        assertFalse(UserManager.hasMobile())
    }

    /** What a new process sees: TokenManager's cache empty, the user read back as App.onCreate does. */
    private fun restart() {
        // Clearing the private cachedToken field by reflection keeps TokenManager's next read from
        // coming from the cache.
        ReflectionHelpers.setField(TokenManager, "cachedToken", null)
        UserManager.loadUserInfo()
    }

    @Test
    fun theLoginHintDialogsDenyHelpAndLogInBeforeAgreeing() {
        // A bare FragmentActivity hosts the dialogs, so their results are read from its shadow.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var agreed = 0
        var denied = 0
        // Each helper shows a new dialog and waits 200 ms for it; both count their callbacks in
        // agreed and denied.
        fun hint() = LoginHintDialog({ agreed++ }, { denied++ }).also {
            it.show(host.supportFragmentManager, "hint")
            AppHost.waitFor(200) { false }
        }
        fun savedHint() = LoginHintAfterSavedDialog({ agreed++ }, { denied++ }).also {
            it.show(host.supportFragmentManager, "saved")
            AppHost.waitFor(200) { false }
        }

        hint()
        AppHost.tap("仅保存到本地")
        hint()
        AppHost.tap("关闭")
        // 仅保存到本地 and 关闭 both deny, so two denials.
        assertEquals(2, denied)

        // The after-save hint shows its VIP help only when the config asks for it.
        assertEquals(View.GONE, savedHint().requireView().findViewById<View>(R.id.iv_vip_help).visibility)
        AppHost.tap("暂不登录")
        assertEquals(3, denied)
        val config = AppConfigStore.getConfigDetail()
        // The config is replaced with a copy whose template_setting has is_vip_show_help set,
        // which makes the help icon appear.
        AppConfigStore.setConfigDetail(config.copy(template_setting = config.template_setting!!.copy(is_vip_show_help = true)))
        savedHint().requireView().findViewById<View>(R.id.iv_vip_help).performClick()
        assertEquals(VipHelpActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
        // Opening the help leaves the dialog shown.
        assertNotNull(AppHost.find("去登录"))
        AppHost.tap("暂不登录")

        // Logged out: WeChat (a new account has no mobile), then the phone page, whose OK agrees.
        val dialog = hint()
        AppHost.tap("登录并同步")
        // The WeChat login happens behind the dialog; the test waits until it starts an activity
        // for a result.
        assertTrue(AppHost.waitFor { shadowOf(host).peekNextStartedActivityForResult() != null })
        val bind = shadowOf(host).nextStartedActivityForResult
        assertEquals(PhoneBindActivity::class.java.name, bind.intent.component!!.className)
        assertTrue(bind.intent.getBooleanExtra("key_need_return", false))
        assertEquals(0, agreed)
        // Agreeing waits for the phone page's result: agreed stays 0 until RESULT_OK is delivered,
        // then becomes 1 and the dialog is dismissed.
        shadowOf(host).receiveResult(bind.intent, Activity.RESULT_OK, null)
        AppHost.waitFor(200) { false }
        assertEquals(1, agreed)
        assertFalse(dialog.isAdded)

        // Logged in now: the after-save hint agrees at once.
        savedHint()
        // With a token stored, 去登录 agrees without opening any screen.
        AppHost.tap("去登录")
        assertEquals(2, agreed)
        assertNull(AppHost.find("去登录"))
    }

    @Test
    fun theLoginHintsComeBackWhenTheirScreenIsRecreated() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        LoginHintDialog({}, {}).show(controller.get().supportFragmentManager, "hint")
        LoginHintAfterSavedDialog({}, {}).show(controller.get().supportFragmentManager, "saved")
        AppHost.waitFor(200) { false }
        // recreate builds a new activity; the dialogs are looked up by their tags in its new
        // fragment manager.
        val fragments = controller.recreate().get().supportFragmentManager
        assertTrue(fragments.findFragmentByTag("hint") is LoginHintDialog)
        assertTrue(fragments.findFragmentByTag("saved") is LoginHintAfterSavedDialog)
    }

    @Test
    fun theBackKeyOnALoginHintDenies() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var denied = 0
        val hint = LoginHintDialog({}, { denied++ })
        hint.show(host.supportFragmentManager, "hint")
        AppHost.waitFor(200) { false }
        // The back key goes to the dialog itself, not the host activity.
        hint.requireDialog().onBackPressed()
        AppHost.waitFor(200) { false }
        // The caller's save goes on as with "仅保存到本地".
        assertEquals(1, denied)
        assertFalse(hint.isAdded)
    }

    @Test
    fun vipDetailShowsTheServersVipStatusAndBuyingOpensTheConfiguredPage() {
        val token = weChatAccount()
        TokenManager.setToken(token)
        AppHost.start(Intent(app, VIPDetailActivity::class.java)).let { page ->
            AppHost.waitFor { page.findViewById<TextView>(R.id.tv_hint).text.isNotEmpty() }
            // After the hint is filled, a further 500 ms lets the rest of the page settle before
            // it is checked.
            AppHost.waitFor(500) { false }
            assertEquals("领取即可享以下权益：", page.findViewById<TextView>(R.id.tv_hint).text.toString())
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.nsv_before_vip).visibility)
            AppHost.tap("立即领取")
            val web = next()
            assertEquals(DaMaiWebActivity::class.java.name, web.component!!.className)
            assertEquals("${AppHost.server().baseUrl()}/page/vip", web.getStringExtra("web_url"))
            AppHost.tap("帮助")
            assertEquals(VipHelpActivity::class.java.name, next().component!!.className)
        }

        assertTrue(AppHost.server().makeVip(token))
        AppHost.start(Intent(app, VIPDetailActivity::class.java)).let { page ->
            val end = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 365L * 86_400_000))
            assertTrue(AppHost.waitFor { page.findViewById<TextView>(R.id.tv_hint).text.toString() == "${end}到期，过期不自动扣费" })
            assertEquals(View.GONE, page.findViewById<View>(R.id.nsv_before_vip).visibility)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.nsv_after_vip).visibility)
        }
    }

    /** The ext_json of the stand-in's home template [id]. */
    private fun template(id: String): String {
        // Pages are read from 1 upward until the template is found; an empty list means it is
        // absent, and the test fails.
        var page = 1
        while (true) {
            val data = JsonParser.parseString(URL("${AppHost.server().baseUrl()}/home/list?last_id=0&page=$page").readText())
                .asJsonObject["data"].asJsonObject["list"].asJsonArray.map { it.asJsonObject }
            if (data.isEmpty()) error("no template $id")
            data.firstOrNull { it["template_id"].asString == id }?.let { return it["ext_json"].asString }
            page++
        }
    }

    @Test
    fun aVipUserPassesTheShutterGateThatStopsOthers() {
        // CameraStandIn.install is called before the camera screen starts.
        CameraStandIn.install()
        val token = weChatAccount()
        TokenManager.setToken(token)
        // refreshUserInfo does not block, so the test waits for a user id before starting the
        // camera.
        ApiManager.refreshUserInfo()
        assertTrue(AppHost.waitFor { UserManager.getUserId().isNotEmpty() })
        // Template 104 is the stand-in's VIP camera template.
        val camera = Intent(app, MainActivity::class.java).putExtra("type", 1).putExtra("json", template("104"))
        AppHost.start(camera).findViewById<View>(R.id.recordBtn).performClick()
        assertTrue(AppHost.waitFor { AppHost.find("开通会员") != null })
        // A full second with nothing started shows the gate held the shot back.
        AppHost.waitFor(1_000) { false }
        assertNull(AppHost.nextStarted())
        // Buying goes out to the page the config names.
        AppHost.tap("开通会员")
        assertEquals("${AppHost.server().baseUrl()}/page/vip", next().getStringExtra("web_url"))
        AppHost.tap("暂不使用")
        assertNull(AppHost.find("开通会员"))

        // Only the server makes a VIP; the app learns it from the user info it fetches.
        assertTrue(AppHost.server().makeVip(token))
        // The new VIP status reaches the app only through another user info fetch.
        ApiManager.refreshUserInfo()
        assertTrue(AppHost.waitFor { UserManager.isVip() })
        AppHost.start(camera).findViewById<View>(R.id.recordBtn).performClick()
        assertEquals(AfterTakePhotoActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun vipHelpListsItsQuestionsAndOpensOneOnTap() {
        val page = AppHost.start(Intent(app, VipHelpActivity::class.java))
        AppHost.waitFor(500) { false }
        val questions = listOf("VIP收费吗?  到期会自动扣费吗?", "怎么免费领取?", "为什么需要添加客服领取?", "我已领取VIP，但不能使用VIP功能")
        assertTrue(AppHost.texts().containsAll(questions))
        val rows = page.findViewById<RecyclerView>(R.id.rv).adapter!!
        // The first question opens with its answer.
        assertEquals(5, rows.itemCount)
        AppHost.tap("怎么免费领取?")
        assertEquals(6, rows.itemCount)
        AppHost.tap("添加客服")
        assertEquals("${AppHost.server().baseUrl()}/page/vip", next().getStringExtra("web_url"))
    }

    @Test
    fun vipHint2OpensTheConfiguredPageAndTellsItsCallerWhenClosed() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var closed = false
        // The close callback sets closed; going to the buy page does not call it.
        VIPHint2Dialog.show(host, 2) { closed = true }
        AppHost.waitFor(200) { false }
        AppHost.tap("去开通")
        assertEquals("${AppHost.server().baseUrl()}/page/vip", next().getStringExtra("web_url"))
        assertFalse(closed)
        AppHost.tap("关闭")
        assertTrue(closed)
        assertNull(AppHost.find("去开通"))
    }

    /** Sends the message that [toBundle] writes to the app's WXEntryActivity through the WeChat SDK's own channel, as WeChat does. */
    private fun fromWeChat(toBundle: (Bundle) -> Unit): Activity {
        // The caller's toBundle fills the bundle first, so the token key written next is not
        // replaced.
        val bundle = Bundle().also(toBundle)
        // WeChat marks its messages with this key; the SDK's handleIntent checks it.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // The message is sent to this app's own package and WXEntryActivity, through the same SDK
        // channel WeChat uses.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://"
            this.bundle = bundle
        })
        val intent = next()
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        // Robolectric only records the started intent; building the activity from it and running
        // setup makes WXEntryActivity handle the message.
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun weChatsReturnAfterBuyingShowsWhetherVipWasOpened() {
        val token = weChatAccount()
        TokenManager.setToken(token)
        // A request whose message carries messageExt "vip" leads to VIPReturnActivity.
        val showMessage = ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "vip" } }
        // The bound reference showMessage::toBundle serves as the (Bundle) -> Unit writer.
        assertTrue(fromWeChat(showMessage::toBundle).isFinishing)
        val vipReturn = next()
        assertEquals(VIPReturnActivity::class.java.name, vipReturn.component!!.className)
        AppHost.start(vipReturn).let { page ->
            assertTrue(AppHost.waitFor { page.findViewById<View>(R.id.iv_back).visibility == View.VISIBLE })
            assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.iv_btn).visibility)
            assertFalse(UserManager.isVip())
        }

        assertTrue(AppHost.server().makeVip(token))
        // The same message after makeVip opens the return page again, which fetches the new
        // status.
        fromWeChat(showMessage::toBundle)
        AppHost.start(next()).let { page ->
            assertTrue(AppHost.waitFor { page.findViewById<View>(R.id.iv_btn).visibility == View.VISIBLE })
            assertTrue(UserManager.isVip())
            page.findViewById<View>(R.id.iv_btn).performClick()
            assertEquals(MainActivity::class.java.name, next().component!!.className)
        }
    }

    @Test
    fun weChatsShareAnswerAndDouyinsAreHandled() {
        // sharePending is set before the answer and must be cleared by handling it.
        WXEntryActivity.sharePending = true
        // errCode 0 is the SDK's success code.
        assertTrue(fromWeChat(SendMessageToWX.Resp().apply { errCode = 0 }::toBundle).isFinishing)
        assertEquals("分享成功", toast())
        assertFalse(WXEntryActivity.sharePending)

        // Douyin's SDK is a stand-in that finds no answer in an intent; the test answers as the SDK would.
        val douyin = Class.forName("com.norsalor.camera.douyinapi.DouYinEntryActivity")
        val shared = File(app.cacheDir, "douyin-share.jpg").apply { writeText("x") }
        // The share path is set through the Kotlin companion's setter by reflection; the file must
        // be removed after a successful share.
        ReflectionHelpers.getStaticField<Any>(douyin, "Companion").let {
            it.javaClass.getMethod("setShareFilePaths", List::class.java).invoke(it, listOf(shared.path))
        }
        val entry = AppHost.start(Intent(app, douyin))
        // Started with a plain intent, the entry activity finds no answer and says so in a toast.
        assertEquals("抖音intent出错", toast())
        (entry as IApiEventHandler).onResp(Share.Response().apply { errorCode = 0 })
        assertEquals("分享成功", toast())
        assertFalse(shared.exists())
        assertTrue(entry.isFinishing)
    }
}
