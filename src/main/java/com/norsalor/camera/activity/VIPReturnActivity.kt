/*
 * Shows whether membership is now active. It fetches user info once on open and shows either the
 * opened or the failed result image. The back button is revealed in every outcome. The button to
 * the main page is revealed only when the saved info reports membership. Both buttons drop
 * repeated clicks within 800 ms.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.UserManager
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.UserInfoResponse

class VIPReturnActivity : BaseActivity()  {
    // Click listeners ignore repeated clicks within the interval
    internal class BackClickListener(private val target: View,private val interval: Long,private val activity: VIPReturnActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // The interval comes from onCreate; clicks inside it are dropped without resetting the
            // stored time.
            if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTimeMillis
                (target as ImageView?)!!
                activity.finish()
            }
        }

    }
    internal class MainPageClickListener(private val target: View,private val interval: Long,private val activity: VIPReturnActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTimeMillis
                (target as ImageView?)!!
                // Opens MainActivity and closes this page, so back does not return to the result.
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        }

    }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_vip_return)
        setStatusBarStyle()
        // The result views keep their layout state until this request completes.
        ApiManager.apiService.getUserInfo().enqueue(object : ResultCallback<UserInfoResponse> {
            override fun onSuccess(userInfoResponse: UserInfoResponse) {
                val instance = UserManager
                // Saving the response first makes isVip below reflect the server's answer; data is
                // asserted non-null.
                instance.saveUserInfo(userInfoResponse.data!!)
                // Only a member sees the main-page button, and both branches reveal back.
                if (instance.isVip()) {
                    (findViewById<View>(R.id.iv_text) as ImageView).setImageResource(R.mipmap.pic_word_opened)
                    (findViewById<View>(R.id.iv_btn) as ImageView).visibility = View.VISIBLE
                    (findViewById<View>(R.id.iv_back) as ImageView).visibility = View.VISIBLE
                    return
                }
                (findViewById<View>(R.id.iv_text) as ImageView).setImageResource(R.mipmap.pic_word_opendfailed)
                (findViewById<View>(R.id.iv_back) as ImageView).visibility = View.VISIBLE
            }

            // An error shows the same failed image and back button as the non-member result.
            override fun onError(message: String, flag: Boolean) {
                CommonUtils.logMessage(message)
                (findViewById<View>(R.id.iv_text) as ImageView).setImageResource(R.mipmap.pic_word_opendfailed)
                (findViewById<View>(R.id.iv_back) as ImageView).visibility = View.VISIBLE
            }
        })
        findViewById<View>(R.id.iv_back)
            .setOnClickListener(
                BackClickListener(
                    findViewById(R.id.iv_back),
                    800,
                    this
                )
            )
        findViewById<View>(R.id.iv_btn)
            .setOnClickListener(
                MainPageClickListener(
                    findViewById(R.id.iv_btn),
                    800,
                    this
                )
            )
    }
}
