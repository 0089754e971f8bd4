/*
 * Feedback form that submits the text field to the server and closes on success. The save handler
 * debounces, rejects empty input, shows a loading dialog, then enqueues the Retrofit call. Both
 * callbacks dismiss that dialog first, so it is closed whichever way the request ends. A success
 * body shows a thanks message and finishes; an unsuccessful body shows the server's msg and leaves
 * the form open for another try.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import app.net.api.ApiManager
import app.util.CommonUtils
import app.util.LoadingDialogManager
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.net.bean.BaseResponseBean
import kotlinx.android.synthetic.main.activity_feedback.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 反馈界面
 */
class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;


        // 800ms 内的重复点击被忽略,Checkable 控件除外
        val saveView = btn_save
        saveView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - saveView.lastClickTime > 800L || saveView is Checkable) {
                // The click time is stored before the empty check, so even a rejected empty tap
                // starts a new 800 ms window.
                saveView.lastClickTime = currentTimeMillis
                // Only zero-length text is rejected; text made only of spaces is still sent.
                if (edt_feedback.text.toString().isEmpty()) {
                    CommonUtils.logMessage("反馈不能为空")
                    return@setOnClickListener
                }

                LoadingDialogManager.showLoading(this@FeedbackActivity, "上传中")

                val map = mapOf(
                    "text" to edt_feedback.text.toString()
                );

                ApiManager.apiService
                    .submitFeedback(map)
                    .enqueue(object : Callback<BaseResponseBean?> {
                        // Reached when no usable HTTP response exists, such as a network error or
                        // a failure to convert the body.
                        override fun onFailure(call: Call<BaseResponseBean?>, t: Throwable) {
                            LoadingDialogManager.dismissLoading()
                            ApiManager.handleFailure();
                        }

                        override fun onResponse(
                            call: Call<BaseResponseBean?>,
                            response: Response<BaseResponseBean?>
                        ) {
                            LoadingDialogManager.dismissLoading()
                            val body = response.body();
                            // Retrofit gives a null body for non-2xx responses, so HTTP errors
                            // take the same handleFailure path as a network failure.
                            if (body == null) {
                               ApiManager.handleFailure()
                                return ;
                            }

                            if (body.isSuccess) {
                                CommonUtils.logMessage("感谢你的反馈")
                                finish()
                            } else {
                                CommonUtils.logMessage("${body.msg}")
                            }
                        }
                    })
            }
        }

        val backView = iv_back
        backView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }
    }
}
