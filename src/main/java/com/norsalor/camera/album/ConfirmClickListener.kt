/*
 * Submits the entered SMS code to cancel the account, ignoring clicks within delayTime (800 ms by
 * default) of the last accepted one unless the view is Checkable. On success it logs the user out
 * and restarts navigation in a fresh task.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.BaseResponseBean
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.UserManager
import app.util.CommonUtils
import retrofit2.Call

/**
 * 确认提交按钮点击事件监听器
 */
class ConfirmClickListener(
    target: View,
    private val delayTime: Long = 800L,
    private val activity: CancelUserActivity,
) : View.OnClickListener {

    private val targetView: View = target

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - targetView.lastClickTime > delayTime
            || targetView is Checkable) {
            targetView.lastClickTime = currentTime

            var code = activity.findViewById<EditText>(R.id.edt_verify_cancel_user)


            // The raw input text is sent as the sms_code field. The six-character rule applies
            // only through the button's enabled state.
            val call: Call<BaseResponseBean> = ApiManager.apiService.cancelUser(mapOf("sms_code" to code.text.toString()))

            call.enqueue(object : ResultCallback<BaseResponseBean> {
                override fun onError(msg: String, error: Boolean) {
                    // Failure is only logged, and the user stays on this screen.
                    CommonUtils.logMessage(msg)

                }

                override fun onSuccess(res: BaseResponseBean) {
                    res.toString()
                    UserManager.logout()
                    CommonUtils.logMessage("注销成功")
                    // Opens HomeActivity when App.privacyAgreed is true, otherwise MainActivity.
                    val intent =
                        if (App.privacyAgreed) Intent(
                            activity,
                            HomeActivity::class.java
                        ) else Intent(activity, MainActivity::class.java)
                    // CLEAR_TASK combined with NEW_TASK empties the back stack, so this screen and
                    // everything under it are removed.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                }
            })
        }
    }
}
