/*
 * Binds a phone number to the signed-in account in one of two ways: a one-tap token from the
 * UMVerify SDK, or an SMS code typed into a two-step form. Both ways send a bindMobile request
 * that reports back to the shared tokenCallback, whose success path refreshes user info and then
 * leaves through navigateAfterLogin. The form's state lives in loginStep, agreed, the formatting
 * guard and a 60-second countdown. updateLoginButton reads all of these to decide whether the main
 * button is enabled. Every click handler is a nested class that drops repeat clicks arriving
 * within 800 ms.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.PhoneBindBean
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAuthUIConfig

import app.login.share.TickCountdown
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.AppConfigStore
import app.settings.UserManager
import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.TrackingState

import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_register.*

class PhoneBindActivity : BaseActivity() {

    // Created in initUmVerify, then used both for the token request and for closing the SDK's
    // login page in dismissLoginPage and onTokenFailed.
    private var umVerifyHelper: UMVerifyHelper? = null

    // 防止setText触发的回调再次格式化手机号
    private var formatting = false
    // 成功后是否回传结果并关闭当前页面
    private var needReturnResult = false

    // Toggled by both the agree icon and its row; LoginClickListener refuses to proceed while this
    // is false.
    private var agreed = false

    // 1.手机号输入 2.验证码输入
    private var loginStep = 1

    // Read from the intent in onCreate and sent with every tracking event as the fromPage value.
    private var fromPage: String? = ""
    // Starts true so initUmVerify asks for a token right away; onTokenFailed sets it to false.
    private var startLoginOnInit = true

    // 传给checkEnvAvailable的认证方式
    private var authCheckType = 2
    // One instance handles the bindMobile response for both the one-tap token path and the
    // SMS-code path, so both end in the same dismiss-and-navigate logic.
    private val tokenCallback = BindResponseCallback()

    // 60秒倒计时，每秒刷新一次
    private val countDownTimer: TickCountdown =
        TickCountdown(60000, 1000,
            onTimeTick = { millis ->
                runOnUiThread { showCountdown(millis) }
            },
            onTimeFinish = {
                runOnUiThread { resetVerifyButton() }
            })


    // Builds the layout, wires the SDK and listeners, and sets the initial form state.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // switchLoginStep(1) runs before fromPage is read from the intent, so the first
        // loginPage_open_view event carries the field's initial value rather than the extra.
        setStatusBarStyle()
        // 默认进入手机号输入步骤
        switchLoginStep(1)
        // 设置登录文字体
        tv_title.typeface =
            Typeface.createFromAsset(assets, "fonts/Alibaba_PuHuiTi_Medium.otf")
        // 获取intent参数
        needReturnResult = intent.getBooleanExtra("key_need_return", false)
        // getStringExtra can return null here, and the tracking strings then contain "null".
        fromPage = intent.getStringExtra("fromPage")
        // initUmVerify may start a token request at once, and its callbacks can arrive before the
        // listeners below are bound.
        initUmVerify()
        bindListeners()
    }

    // Cancelling the running countdown stops its tick and finish lambdas from touching the views
    // of a destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer.running) {
            countDownTimer.cancel()
        }
    }

    // The order matters: the helper is created with the listener first, then given its SDK info,
    // then asked to check the environment, and only then asked for a token.
    private fun initUmVerify() {
        val authListener = object : UMTokenResultListener {
            // The SDK delivers a JSON string, which is parsed on the UI thread before a bind
            // request is made.
            override fun onTokenSuccess(s: String) {
                Logger.d("asdasdasdinitUMVerifyHelper成功！")
                runOnUiThread {
                    val tokenRet = JSON.parseObject(s, UMTokenRet::class.java)
                    // Any code other than the two listed ones is treated as a usable token; a null
                    // parse result or either listed code sends nothing.
                    if (tokenRet != null && ("600001" != tokenRet.code) && ("600024" != tokenRet.code)) {
                        //调用服务端接口，用token绑定手机号
                        ApiManager.apiService.bindMobile(PhoneBindBean(tokenRet.token))
                            .enqueue(tokenCallback)
                    }
                }
            }

            // Turns off the automatic token request and closes the SDK loading view and login
            // page; exceptions from those calls are ignored.
            override fun onTokenFailed(s: String) {
                startLoginOnInit = false
                Logger.d("asdasdasdinitUMVerifyHelper失败！$s")
                try {
                    umVerifyHelper?.hideLoginLoading()
                    umVerifyHelper?.quitLoginPage()
                } catch (e: Exception) {
                }
            }
        }
        //获取授权认证控制器
        umVerifyHelper =
            UMVerifyHelper.getInstance(this, authListener)
        // 配置信息设置到控制器中
        umVerifyHelper!!.setAuthSDKInfo("YOUR_UMVERIFY_AUTH_SDK_INFO")
        // 检测当前认证方式
        umVerifyHelper!!.checkEnvAvailable(authCheckType)
        // 立即获取token
        if (startLoginOnInit) {
            // Runs at most once per initUmVerify call.
            requestLoginToken()
        }
    }

    //一键登录
    private fun requestLoginToken() {
        // 页面仍在时才获取token和设置授权页
        // Both SDK calls are guarded separately, so neither runs once the activity is gone.
        if (!LoadingDialogManager.isActivityGone(this)) {
            // The token result comes back through the authListener built in initUmVerify, not
            // through this method.
            umVerifyHelper?.getLoginToken(this, 2000)
        }
        if (!LoadingDialogManager.isActivityGone(this)) {
            // -0x1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
            umVerifyHelper?.setAuthUIConfig(
                UMAuthUIConfig.Builder()
                    .setNavColor(-0x1)
                    .setNavText("")
                    .setLightColor(true)
                    .create()
            )
        }
    }

    // Each time the page comes back to the front, a user who already has a mobile number is sent
    // straight on, so a finished bind is never shown again.
    override fun onResume() {
        super.onResume()
        if (UserManager.hasMobile()) {
            try {
                navigateAfterLogin()
            } catch (e: Exception) {
            }
        }
    }

    // inner, so the callbacks can reach dismissLoginPage and navigateAfterLogin on this activity.
    private inner class BindResponseCallback : ResultCallback<BaseResponseBean> {
        override fun onSuccess(body: BaseResponseBean) {
            // Navigation waits for the refreshed user info. If that fetch fails, the SDK page and
            // loading dialog are closed and the user stays on this screen.
            ApiManager.fetchUserInfo({
                CommonUtils.logMessage("登录成功")
                dismissLoginPage()
                navigateAfterLogin()
            }, { msg ->
                CommonUtils.logMessage(msg)
                dismissLoginPage()
            })
            // Called within the same bind-success path right after fetchUserInfo is started,
            // whichever way that fetch turns out.
            ApiManager.uploadPushAppList(this@PhoneBindActivity)
        }

        /**
         * A failed bind only shows the message and closes the SDK page and loading dialog, so the
         * form can be used again.
         */
        override fun onError(msg: String, exist: Boolean) {
            CommonUtils.logMessage(msg)
            dismissLoginPage()
        }
    }

    // Closes whatever might be open from either path: the SDK loading view, the SDK login page,
    // and the loading dialog from LoginClickListener.
    private fun dismissLoginPage() {
        try {
            umVerifyHelper?.hideLoginLoading()
            umVerifyHelper?.quitLoginPage()
            LoadingDialogManager.dismissLoading()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Both branches finish this page. With key_need_return the caller gets RESULT_OK; otherwise
    // PhotoCollectionActivity opens.
    private fun navigateAfterLogin() {
        if (needReturnResult) {
            setResult(RESULT_OK)
            finish()
        } else {
            val intent = Intent(this, PhotoCollectionActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    // The countdown starts before the request is sent, and the verify text is made unclickable, so
    // a second tap cannot send again while the request or countdown runs.
    private fun requestVerifyCode() {
        countDownTimer.start()
        tv_get_verify.setTextColor(resources.getColor(R.color.white))
        tv_get_verify.isClickable = false
        tv_get_verify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        // The mobile value is the field's text as shown, so it includes the spaces the phone
        // watcher inserts.
        val request = mapOf("mobile" to edt_phone_number.text.toString())
        ApiManager.apiService.sendSmsCode(request)
            .enqueue(object : ResultCallback<BaseResponseBean> {

                override fun onError(msg: String, exist: Boolean) {
                    // When exist is true this page restarts as a fresh instance that keeps the
                    // extras and passes its result on to the original caller.
                    if (exist) {
                        val intent = Intent(this@PhoneBindActivity, PhoneBindActivity::class.java)
                        intent.putExtras(this@PhoneBindActivity.intent)
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                        startActivity(intent)
                        finish()
                    } else {
                        CommonUtils.logMessage(msg)
                    }
                    // Whichever error branch ran, the countdown stops and resetVerifyButton makes
                    // the verify text clickable again and re-evaluates the main button.
                    countDownTimer.stop()
                    resetVerifyButton()
                }

                // Only after the server accepts the request does the form move to the code-entry
                // step.
                override fun onSuccess(body: BaseResponseBean) {
                    CommonUtils.logMessage("验证码发送成功")
                    switchLoginStep(2)
                }
            })
    }

    // Each click listener gets its own view and an 800 ms debounce window. Both text watchers
    // re-evaluate the main button after every edit.
    private fun bindListeners() {
        iv_back.setOnClickListener(BackClickListener(iv_back, 800, this))
        btn_login.setOnClickListener(LoginClickListener(btn_login, 800, this))
        edt_verify.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }

        })
        edt_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // setText below fires this callback again; the flag makes that nested call clear
                // itself and return without formatting twice.
                if (formatting) {
                    formatting = false
                    return
                }
                formatting = true
                // 按3-4-4的格式插入空格
                var str = s.toString().replace(" ", "")
                var index = 0
                var result = ""
                if (3 < str.length) {
                    val parent: String = str.substring(index, 3)
                    result = "$result$parent "
                    index = 3
                }
                // The strict < keeps the last group free of a trailing space; a group is closed
                // only when more digits follow it.
                while (index + 4 < str.length) {
                    val parent: String = str.substring(index, index + 4)
                    result = "$result$parent "
                    index += 4
                }
                str = result + str.substring(index, str.length)
                edt_phone_number.setText(str)
                // The cursor goes to the end because setText would otherwise reset it.
                edt_phone_number.setSelection(str.length)
            }

            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }

        })
        tv_get_verify.setOnClickListener(GetVerifyClickListener(tv_get_verify, 800, this))
        tv_user_agreement.setOnClickListener(
            UserAgreementClickListener(tv_user_agreement, 800, this)
        )
        tv_privacy_policy.setOnClickListener(
            PrivacyPolicyClickListener(tv_privacy_policy, 800, this)
        )
        iv_agree.setOnClickListener(AgreeImageClickListener(iv_agree, 800, this))
        ll_des.setOnClickListener(AgreeLayoutClickListener(ll_des, 800, this))
    }


    // Step 1 shows the phone row ll_1 and step 2 shows the code area rl; INVISIBLE keeps the
    // hidden area's layout space.
    private fun switchLoginStep(step: Int) {
        if (step == 1) {
            rl.visibility = View.INVISIBLE
            ll_1.visibility = View.VISIBLE
            btn_login.text = "获取验证码"
            tv_title.text = "手机号绑定我拍衣"
            loginStep = 1
        } else {
            ll_1.visibility = View.INVISIBLE
            rl.visibility = View.VISIBLE
            btn_login.text = "提交"
            tv_title.text = "输入验证码"
            edt_verify.requestFocus()
            loginStep = 2
        }
        // The step is recorded as "1--" or "2--" along with fromPage.
        TrackingState.trackEvent(
            this, "loginPage_open_view",
            mapOf("status" to "${loginStep}--", "fromPage" to "$fromPage")
        )
        // Runs last so the enabled state matches the step that was just set.
        updateLoginButton()
    }

    // At step 1 the phone field must hold the 13-character formatted number and no countdown may
    // be running. At step 2 any non-empty code is enough. Agreement is checked later, on click.
    private fun updateLoginButton() {
        if ((loginStep == 1 && (edt_phone_number.text.length == 13 && !countDownTimer.running)) || (loginStep == 2 && edt_verify.text.toString() != "")) {
            enableLoginButton()
        } else {
            disableLoginButton()
        }
    }

    private fun disableLoginButton() {
        btn_login.isEnabled = false
        btn_login.setTextColor(Color.parseColor("#96FFFFFF"))
    }

    private fun enableLoginButton() {
        btn_login.isEnabled = true
        btn_login.setTextColor(Color.parseColor("#FFFFFF"))
    }

    // Called when the countdown finishes or the SMS request fails; it also re-enables the main
    // button, which step 1 kept disabled during the countdown.
    private fun resetVerifyButton() {
        tv_get_verify.setTextColor(resources.getColor(R.color.bgGrey))
        tv_get_verify.isClickable = true
        tv_get_verify.text = "重新获取"
        tv_get_verify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        updateLoginButton()
    }


    // Integer division: a tick with 59400 ms left shows "59s".
    private fun showCountdown(millis: Long) {
        tv_get_verify.text = "${millis / 1000}s"
    }

    // Every listener below uses the same guard. A click counts only if more than delta ms have
    // passed since the last accepted click on the same view, or if the view is Checkable. With
    // delta 800, clicks at 1000 and 1500 ms accept only the first.
    class GetVerifyClickListener(
        private val target: View,
        private val delta: Long,
        private val activity: PhoneBindActivity
    ) : View.OnClickListener {

        /**
         * Sends an SMS code request for the current phone text, the same call LoginClickListener
         * makes at step 1.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - target.lastClickTime > delta) || target is Checkable) {
                target.lastClickTime = currentTime
                val textView = target as TextView
                TrackingState
                    .trackEvent(
                        activity,
                        "loginPage_click_getCode",
                        mapOf("status" to "${activity.loginStep}--", "fromPage" to "${activity.fromPage}")
                    )
                activity.requestVerifyCode()
            }
        }
    }

    class UserAgreementClickListener(
        private val target: View,
        private val delta: Long,
        private val activity: PhoneBindActivity
    ) : View.OnClickListener {

        /**
         * Opens the agreement URL from the app config in the in-app web page.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - target.lastClickTime > delta) || target is Checkable) {
                target.lastClickTime = currentTime
                val textView = target as TextView
                DaMaiWebActivity.launch(
                    activity,
                    AppConfigStore.getConfigDetail().setting.agreement,
                    "用户协议"
                )
            }
        }
    }

    class PrivacyPolicyClickListener(
        private val target: View,
        private val delta: Long,
        private val activity: PhoneBindActivity
    ) : View.OnClickListener {

        /**
         * Opens the privacy-policy URL from the app config in the in-app web page.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - target.lastClickTime > delta) || target is Checkable) {
                target.lastClickTime = currentTime
                val textView = target as TextView
                DaMaiWebActivity.launch(
                    activity,
                    AppConfigStore.getConfigDetail().setting.private_policy,
                    "隐私政策"
                )
            }
        }
    }

    class AgreeImageClickListener(
        private val target: View,
        private val delta: Long,
        private val activity: PhoneBindActivity
    ) : View.OnClickListener {

        /**
         * Flips agreed and swaps the icon to match; AgreeLayoutClickListener does the same, so
         * tapping either the icon or its row changes the same flag.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - target.lastClickTime > delta) || target is Checkable) {
                target.lastClickTime = currentTime
                val imageView = target as ImageView
                activity.agreed = !activity.agreed
                if (activity.agreed) {
                    activity.iv_agree.setImageResource(R.drawable.user_select)
                } else {
                    activity.iv_agree.setImageResource(R.drawable.user_normal)
                }
            }
        }
    }

    class AgreeLayoutClickListener(
        private val target: View,
        private val delta: Long,
        private val activity: PhoneBindActivity
    ) : View.OnClickListener {

        /**
         * Same toggle as AgreeImageClickListener, attached to the row ll_des.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - target.lastClickTime > delta) || target is Checkable) {
                target.lastClickTime = currentTime
                val layout = target as LinearLayout
                activity.agreed = !activity.agreed
                if (activity.agreed) {
                    activity.iv_agree.setImageResource(R.drawable.user_select)
                } else {
                    activity.iv_agree.setImageResource(R.drawable.user_normal)
                }
            }
        }
    }

    class BackClickListener(
        private val target: View,
        private val delta: Long,
        private val activity: PhoneBindActivity
    ) : View.OnClickListener {

        /**
         * Logs the return event, then closes the page without setting a result.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - target.lastClickTime > delta) || target is Checkable) {
                target.lastClickTime = currentTime
                val imageView = target as ImageView
                TrackingState
                    .trackEvent(
                        activity,
                        "loginPage_click_return",
                        mapOf("status" to "${activity.loginStep}--", "fromPage" to "${activity.fromPage}")
                    )
                activity.finish()
            }
        }
    }

    class LoginClickListener(
        private val target: View,
        private val delta: Long,
        private val activity: PhoneBindActivity
    ) : View.OnClickListener {

        /**
         * Nothing proceeds until the user has agreed. The same event name is logged at both steps,
         * and the status value tells them apart.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - target.lastClickTime > delta) || target is Checkable) {
                target.lastClickTime = currentTime
                val button = target as Button
                if (activity.agreed) {
                    TrackingState
                        .trackEvent(
                            activity,
                            "loginPage_click_getCode",
                            mapOf(
                                "status" to "${activity.loginStep}--",
                                "fromPage" to "${activity.fromPage}"
                            )
                        )
                    if (activity.loginStep == 1) {
                        activity.requestVerifyCode()
                    } else {
                        // The loading dialog shown here is closed by dismissLoginPage through
                        // tokenCallback on either success or error.
                        LoadingDialogManager.showLoading(activity, "处理中")
                        // This is the formatted field text, spaces included, sent with the typed
                        // code to the same bind endpoint that the token path uses.
                        val phone = activity.edt_phone_number.text.toString()
                        ApiManager.apiService
                            .bindMobile(
                                PhoneBindBean(mobile = phone,
                                    sms_code = activity.edt_verify.text.toString()
                                )
                            ).enqueue(activity.tokenCallback)
                    }
                } else {
                    CommonUtils.logMessage("您必须同意用户协议和隐私政策才能登录")
                }
            }
        }
    }

    companion object
}
