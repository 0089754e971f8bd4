/*
 * Runs the screen that checks the bound phone with an SMS code before the account is cancelled. On
 * creation it shows the value from UserManager.getEncMobile, wires the back, code-input, resend
 * and confirm listeners, then asks for a code at once. Each request starts a 60-second countdown
 * that locks the resend view and shows the remaining seconds. A failed request or the end of the
 * countdown unlocks it. The confirm button is enabled only while the input holds exactly six
 * characters, and ConfirmClickListener sends the cancellation itself.
 */
package com.norsalor.camera.album

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.login.share.TickCountdown
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.UserManager
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.net.bean.BaseResponseBean
import retrofit2.Call

class CancelUserActivity : BaseActivity() {
    /**
     * Both callbacks are wrapped in runOnUiThread so view changes happen on the UI thread.
     * Finishing restores the resend view's text and clickability.
     */
    private val countDownTimer = TickCountdown(
        millisInFuture = 60_000,
        countDownInterval = 1_000,
        onTimeTick = { millis ->
            runOnUiThread { updateCountdownText(millis) }
        },
        onTimeFinish = {
            runOnUiThread { resetVerifyButtonText() }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_user)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Assigning this replaces any other system UI flags and keeps only dark status-bar icons.
        decorView.systemUiVisibility = option
        var phone = UserManager.getEncMobile()
        findViewById<TextView>(R.id.edt_cancel_uder_msg).text =
            "为了保护您的账号安全，需要对您现在绑定\n 的手机号(${phone})进行短信验证"
        // Must run before sendVerifyCode, because setOnClickListener makes the resend view
        // clickable and would undo the lock that sendVerifyCode applies.
        bindListeners()
        // 页面进入自动触发一次验证码发送
        sendVerifyCode()
    }

    /**
     * 绑定事件监听器
     */
    private fun bindListeners() {
        findViewById<ImageView>(R.id.iv_back_cancel_user)
            .setOnClickListener(BackClickListener(findViewById<ImageView>(R.id.iv_back_cancel_user), activity = this))

        findViewById<EditText>(R.id.edt_verify_cancel_user).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val verifyFlag = findViewById<EditText>(R.id.edt_verify_cancel_user).text.toString()
                // Only a length of exactly 6 enables confirm, so 5 or 7 characters disable it.
                if (findViewById<EditText>(R.id.edt_verify_cancel_user).text.toString().length == 6) {
                    enableConfirmButton()
                } else {
                    disableConfirmButton()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // 验证码获取按钮点击
        findViewById<TextView>(R.id.get_verify_cancel_user)
            .setOnClickListener(GetVerifyClickListener(findViewById<TextView>(R.id.get_verify_cancel_user), activity = this))

        // 确认提交按钮点击
        findViewById<Button>(R.id.btn_cancel_user)
            .setOnClickListener(ConfirmClickListener(findViewById<Button>(R.id.btn_cancel_user), activity = this))

    }

    /**
     * 禁用确认提交按钮（验证码不完整）
     */
    private fun disableConfirmButton() {
        findViewById<Button>(R.id.btn_cancel_user).isEnabled = false
        findViewById<Button>(R.id.btn_cancel_user).background = getDrawable(R.drawable.shape_round_8_80ff138b)
    }

    /**
     * 启用确认提交按钮（验证码完整）
     */
    private fun enableConfirmButton() {
        findViewById<Button>(R.id.btn_cancel_user).isEnabled = true
        findViewById<Button>(R.id.btn_cancel_user).background = getDrawable(R.drawable.shape_round_8_ff138b)
    }

    /**
     * 重置验证获取按钮文本（倒计时结束）
     */
    private fun resetVerifyButtonText() {
        findViewById<TextView>(R.id.get_verify_cancel_user).isClickable = true
        findViewById<TextView>(R.id.get_verify_cancel_user).text = "获取验证码"
    }

    /**
     * 发送注销验证码并开始倒计时
     */
    fun sendVerifyCode() {
        countDownTimer.start()
        // Resend stays locked until resetVerifyButtonText unlocks it, either on failure or when
        // the countdown finishes.
        findViewById<TextView>(R.id.get_verify_cancel_user).isClickable = false
        val call: Call<BaseResponseBean> = ApiManager.apiService.sendCancelVerifyCode()

        call.enqueue(object : ResultCallback<BaseResponseBean> {
            override fun onError(msg: String, error: Boolean) {
                countDownTimer.cancel()
                resetVerifyButtonText()
                CommonUtils.logMessage("验证码发送失败")
            }

            // Success leaves the countdown running, so resend stays locked until it finishes.
            override fun onSuccess(res: BaseResponseBean) {
                CommonUtils.logMessage("验证码发送成功")
            }
        })
    }

    /**
     * 更新倒计时文本（重新发送（xs））
     */
    private fun updateCountdownText(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 59400 ms shows as 59.
        val seconds = millisUntilFinished / 1000
        findViewById<TextView>(R.id.get_verify_cancel_user).text = "重新发送（${seconds}）s"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so that no tick touches the views of a destroyed activity.
        if (countDownTimer.running) countDownTimer.cancel()
    }

}
