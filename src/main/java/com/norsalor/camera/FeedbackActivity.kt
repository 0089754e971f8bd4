/*
 * Collects a feedback text and posts it to the server, closing the screen once the server reports
 * success. A save click reads the text field and rejects an empty one with a toast. Otherwise it
 * opens a loading dialog and sends the text asynchronously through ApiClient, and both callbacks
 * close that dialog before showing the outcome. The back button uses the same click throttle,
 * keyed on its own view's lastClickTime.
 */
package com.norsalor.camera

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import com.norsalor.camera.f.ApiClient
import com.norsalor.camera.h.LoadingDialog
import com.norsalor.camera.h.PermissionHelper
import com.norsalor.camera.net.bean.BaseResponseBean
import com.ralnevia.base.kotlin_ext.lastClickTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492926)
        // 浅色状态栏（深色图标）
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // 保存按钮点击事件，800ms 内忽略重复点击
        val btnSave = findViewById<Button>(R.id.btn_save)
        btnSave.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Worked case: with lastClickTime at 1000 ms, a click at 1500 ms (gap 500) is dropped
            // and one at 1900 ms (gap 900) runs; a view that implements Checkable skips the gap
            // check.
            if (currentTimeMillis - btnSave.lastClickTime > 800L || btnSave is Checkable) {
                btnSave.lastClickTime = currentTimeMillis
                val content = findViewById<EditText>(R.id.edt_feedback).text.toString()
                // Only a zero-length text is rejected; text made only of spaces is still sent.
                if (content.isEmpty()) {
                    PermissionHelper.showToast(this, "反馈不能为空")
                } else {
                    LoadingDialog.showLoading(this, "上传中")
                    // The single-entry map carries the field's text under the key text.
                    val data = mapOf(
                        "text" to findViewById<EditText>(R.id.edt_feedback).text.toString()
                    )
                    // The request does not block the click handler; its result arrives through
                    // exactly one of the two callbacks below.
                    ApiClient.apiService().postFeedback(data)
                        .enqueue(object : Callback<BaseResponseBean> {
                            override fun onResponse(
                                call: Call<BaseResponseBean>,
                                response: Response<BaseResponseBean>
                            ) {
                                LoadingDialog.dismissLoading()
                                // Retrofit gives a null body for non-2xx replies, so those are
                                // reported as a network error, just like a transport failure.
                                val body = response.body()
                                if (body == null) {
                                    ApiClient.showNetworkError(this@FeedbackActivity)
                                } else {
                                    if (body.isSuccess) {
                                        PermissionHelper.showToast(
                                            this@FeedbackActivity,
                                            "感谢你的反馈"
                                        )
                                        // The screen closes only on success; on a rejection or an
                                        // error the typed text stays in place so the user can
                                        // retry.
                                        finish()
                                    } else {
                                        PermissionHelper.showToast(this@FeedbackActivity, body.msg + "")
                                    }
                                }
                            }

                            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                                LoadingDialog.dismissLoading()
                                ApiClient.showNetworkError(this@FeedbackActivity)
                            }

                        })
                }
            }
        }

        // 返回按钮点击事件，800ms 内忽略重复点击
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ivBack.lastClickTime > 800L || ivBack is Checkable) {
                ivBack.lastClickTime = currentTimeMillis
                finish()
            }
        }
    }
}
