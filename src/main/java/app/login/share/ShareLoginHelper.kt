/*
 * Signs in with WeChat through the UMeng SDK, then trades the returned fields for a server token.
 * login() sets loggingIn and shows a dialog. authListener posts the fields to wechatLogin, and
 * TokenCallback stores the token and reports through onSuccess or onFail.
 */
package app.login.share

import android.app.Activity
import com.norsalor.camera.net.bean.BaseResponseBean
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.TokenManager
import app.util.LoadingDialogManager
import com.ralnevia.base.kotlin_ext.runOnMainThread

/**
 * 微信登录
 */

class ShareLoginHelper(private val onSuccess: (Boolean) -> Unit, private val onFail: (String) -> Unit) {

  /**
   * Set in login() before the SDK call, so the listener's release() calls find it initialized.
   */
  private lateinit var mShareApi: UMShareAPI
  private var loggingIn = false

  private val authListener = object : UMAuthListener {
    override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
      ApiManager.apiService.wechatLogin(map).enqueue(TokenCallback())
    }

    override fun onError(platform: SHARE_MEDIA, i: Int, t: Throwable) {
      LoadingDialogManager.dismissLoading()
      loggingIn = false
      onFail.invoke("微信错误")
      mShareApi.release()
    }

    override fun onCancel(platform: SHARE_MEDIA, i: Int) {
      LoadingDialogManager.dismissLoading()
      loggingIn = false
      onFail.invoke("您取消了")
      mShareApi.release()
    }

    override fun onStart(platform: SHARE_MEDIA) {

    }


    inner class TokenCallback : ResultCallback<BaseResponseBean> {

      override fun onError(msg: String, flag: Boolean) {
        LoadingDialogManager.dismissLoading()
        loggingIn = false
        onFail.invoke(msg)
      }

      override fun onSuccess(body: BaseResponseBean) {
        // The !! assertions throw if data or the token key is missing, and the token is saved
        // before has_mobile is read.
        val token = body.data!!["token"]!!.asString
        TokenManager.setToken(token)

        val hasMobile = body.data!!["has_mobile"]!!.asBoolean
        if (hasMobile) {
          ApiManager.fetchUserInfo({
            // Only the dismissal is posted to the main thread; onSuccess runs on whatever thread
            // fetchUserInfo calls back on.
            runOnMainThread(HideLoadingAction)
            onSuccess.invoke(hasMobile)
          }, {msg->
            runOnMainThread(HideLoadingCancelAction)
            loggingIn = false
            onFail.invoke(msg)
          })
        } else {
          // With no mobile linked, user info is not fetched and onSuccess receives false.
          LoadingDialogManager.dismissLoading()
          loggingIn = false
          onSuccess.invoke(hasMobile)
        }

      }
    }


  }

  fun login(context: Activity) {
    // Ignores repeat calls while loggingIn is set, so one tap cannot start two authorizations.
    if (loggingIn) {
      return
    }
    loggingIn = true
    LoadingDialogManager.showLoading(context, "登录中")

    val config = UMShareConfig()
    config.isNeedAuthOnGetUserInfo(true)

    mShareApi = UMShareAPI.get(context)
    mShareApi.setShareConfig(config)
    mShareApi.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, authListener)
  }

}
