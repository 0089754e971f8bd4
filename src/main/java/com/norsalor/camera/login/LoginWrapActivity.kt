/*
 * Full-screen login page that runs the shared login helper and routes the user afterwards. The
 * key_need_return extra, read in onCreate, decides whether the page reports back to its caller or
 * moves on by itself. With the flag, success returns RESULT_OK, possibly after a phone-bind step
 * started for result. Without it, the page opens either PhoneBindActivity or
 * PhotoCollectionActivity and finishes.
 */
package com.norsalor.camera.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import app.login.share.ShareLoginHelper
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.base.BaseActivity

/*
    登录包装
 */
class LoginWrapActivity : BaseActivity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK from phone binding closes this page with RESULT_OK. Any other result
            // leaves the user on the login page to retry.
            12 -> if (resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private var returnResultRequired = false
    /**
     * Created on the first login tap. A failure is only logged, so the page stays open.
     */
    val loginHelper by lazy {
            ShareLoginHelper(
                onSuccess = { isNewAccount ->
                    when (isNewAccount) {
                        false -> goToBindPhone()
                        else -> returnToPreviousPage()
                    }
                },
                onFail = {
                    CommonUtils.logMessage(it)
                }
            )
        }

    private fun bindClickListeners() {
        findViewById<Button>(R.id.btn_login).setOnClickListener(
            LoginWrapButtonClickListener(findViewById(R.id.btn_login), 800, this@LoginWrapActivity)
        )
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(
            LoginWrapBackClickListener(findViewById(R.id.iv_back), 800, this@LoginWrapActivity)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        returnResultRequired = intent.getBooleanExtra("key_need_return", false)
        setContentView(R.layout.activity_login_wrap)
        setStatusBarStyle()
        bindClickListeners()
    }

    private fun goToBindPhone() {
        val intent = Intent(this, PhoneBindActivity::class.java).apply {
            putExtra("fromPage", "微信登录页")
        }
        when (returnResultRequired) {
            true -> {
                // With the flag set, the page waits for the bind result under request code 12
                // instead of finishing now.
                intent.putExtra("key_need_return", returnResultRequired)
                startActivityForResult(intent, 12)
            }
            else -> {
                startActivity(intent)
                finish()
            }
        }
    }

    private fun returnToPreviousPage() {
        when (returnResultRequired) {
            true -> {
                setResult(RESULT_OK)
                finish()
            }
            else -> {
                startActivity(Intent(this, PhotoCollectionActivity::class.java))
                finish()
            }
        }
    }

    companion object
}
