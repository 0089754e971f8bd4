/*
 * Logs the user in through WeChat with the UMShareAPI, then exchanges the platform data for a
 * server token. With key_need_return set, onCreate starts authorization at once without a layout,
 * and the outcome returns to the caller as an activity result. Without it, a login screen is
 * shown, and success moves on to PhotoCollectionActivity. authListener drives the flow, and
 * results from PhoneBindActivity are passed up through onActivityResult.
 */
package com.norsalor.camera.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.e.AccountRepository
import com.norsalor.camera.e.ApiCallback
import com.norsalor.camera.net.bean.BaseResponseBean
import app.settings.TokenManager
import app.util.CommonUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

class WeChatLoginActivity : BaseActivity() {

    /**
     * Set in initShareSdk, which onCreate calls before anything reads it; onDestroy releases it.
     */
    internal lateinit var mShareApi: UMShareAPI

    /**
     * Read once from the launching intent. It decides whether outcomes go back through setResult
     * or the flow continues to the next screen.
     */
    private var needReturn = false

    /**
     * 绑定点击监听器
     */
    private fun bindClickListeners() {
        val btnWeChatLogin = findViewById<Button>(R.id.btn_wechat_login)
        btnWeChatLogin.setOnClickListener(WeChatLoginClickListener(btnWeChatLogin, 800L, this))

        val tvPrivacyPolicy = findViewById<TextView>(R.id.tv_privacy_policy)
        tvPrivacyPolicy.setOnClickListener(WeChatPrivacyClickListener(tvPrivacyPolicy, 800L, this))

        val tvUserAgreement = findViewById<TextView>(R.id.tv_user_agreement)
        tvUserAgreement.setOnClickListener(WeChatAgreementClickListener(tvUserAgreement, 800L, this))

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener(WeChatBackClickListener(ivBack, 800L, this))
    }

    internal val authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {

        }

        // data is the platform info map from the share SDK, sent unchanged to wechatLogin.
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            AccountRepository.api()
                .wechatLogin(data)
                .enqueue(object : ApiCallback<BaseResponseBean> {
                    override fun onSuccess(body: BaseResponseBean) {
                        // The token is stored before the has_mobile check, so it is kept even when
                        // the user goes on to bind a phone. A missing data, token or has_mobile
                        // entry throws.
                        val token = body.data!!.get("token")!!.asString
                        TokenManager.setToken(token)
                        if (body.data!!.get("has_mobile")!!.asBoolean) {
                            AccountRepository.fetchUserInfo({
                                AccountRepository.saveLoginInfo(this@WeChatLoginActivity)
                                CommonUtils.logMessage("登录成功")

                                // Both branches finish this activity: directly here, or inside
                                // openActivity with needReturn false.
                                if (needReturn) {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                } else {
                                    openActivity(PhotoCollectionActivity::class.java, false)
                                }
                            }, {
                                CommonUtils.logMessage(it)
                            })
                        } else {
                            // With needReturn, PhoneBindActivity is started for result with code
                            // 3, and this activity stays to forward that result; otherwise it
                            // starts the screen and finishes.
                            openActivity(PhoneBindActivity::class.java, needReturn)
                        }
                    }

                    override fun onError(msg: String) {
                        CommonUtils.logMessage(msg)
                        // Without needReturn, the login screen stays open so the user can retry.
                        if (needReturn) {
                            finish()
                        }
                    }
                })
        }

        // Authorization errors finish the activity in both modes, while a cancel finishes it only
        // when needReturn is set.
        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            finish()

        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            if (needReturn) {
                finish()
            }
        }
    }

    /**
     * 打开Activity
     * @param targetType 目标Activity类型
     */
    private fun openActivity(targetType: Class<*>, needReturn: Boolean = false) {
        // needReturn here is the parameter, not the field; callers pass the field to chain the
        // result back.
        val intent = Intent(this, targetType)
        if (needReturn) {
            intent.putExtra("key_need_return", needReturn)
            startActivityForResult(intent, 3)
        } else {
            startActivity(intent)
            finish()
        }
    }


    /**
     * 初始化分享SDK
     */
    private fun initShareSdk() {
        UMShareConfig().apply { isNeedAuthOnGetUserInfo(true) }.let {
            //获取UMShareAPI实例
            mShareApi = UMShareAPI.get(this)
            //设置分享配置
            mShareApi.setShareConfig(it)
            setupStatusBar()
        }
    }

    /**
     * 设置透明状态栏
     */
    private fun setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        // On M and later the flags are replaced, which keeps LAYOUT_FULLSCREEN and adds
        // LIGHT_STATUS_BAR for dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 3, used by openActivity, is forwarded, and its result code passes
        // unchanged to this activity's caller.
        if (requestCode == 3) {
            setResult(resultCode)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needReturn = intent.getBooleanExtra("key_need_return", false)
        initShareSdk()
        // In return mode, authorization starts immediately with no content view, and the share
        // SDK's callback handles the rest.
        if (needReturn) {
            mShareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
        } else {
            setContentView(R.layout.activity_wechat_login)
            setupStatusBar()
            bindClickListeners()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mShareApi.release()
    }
}
