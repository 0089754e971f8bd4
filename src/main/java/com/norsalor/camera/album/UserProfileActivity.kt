package com.norsalor.camera.album

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.FileResponseDataBean
import com.norsalor.camera.net.bean.UserBasicBean
import com.norsalor.camera.net.bean.UserInfoResponse
import com.norsalor.camera.view.CircleImageView
import com.norsalor.camera.watermask.photo.CropImageView
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import d.c.a.c_2
import d.i.a.a.a
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.UserManager
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.camera.core.photo.crop.CropPhotoTask
import java.io.File

/**
 * 点击防抖：距上次点击超过 [delay] 毫秒（或 View 为 Checkable）时才执行 [block]
 */
private inline fun <T : View> T.clickWithTrigger(delay: Long, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - a.b(this) > delay || this is Checkable) {
            a.f(this, currentTimeMillis)
            block(this)
        }
    }
}

class UserProfileActivity : BaseActivity() {

    // 是否已授予存储权限
    var storagePermitted = false

    private var avatarFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        populateFields()
        bindClickListeners()

        storagePermitted = l.a.a.b(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(this).release()
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_logout).apply {
            clickWithTrigger(800L) {
                UMShareAPI.get(this@UserProfileActivity).deleteOauth(
                    this@UserProfileActivity,
                    SHARE_MEDIA.WEIXIN,
                    object : UMAuthListener {
                        override fun onComplete(
                            share_media: SHARE_MEDIA?,
                            i: Int,
                            map: MutableMap<String, String>?
                        ) {
                            UserManager.instance.logout()
                            CommonUtils.showToast("退出登录成功")
                            // 清除导航栈，返回首页
                            val intent: Intent = if (App.instance.privacyAgreed) {
                                Intent(this@UserProfileActivity, HomeActivity::class.java)
                            } else {
                                Intent(this@UserProfileActivity, MainActivity::class.java)
                            }
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }

                        override fun onError(
                            share_media: SHARE_MEDIA?, i: Int, throwable:
                            Throwable?
                        ) {
                            CommonUtils.showToast("退出登录失败！$i")
                        }

                        override fun onCancel(share_media: SHARE_MEDIA?, i: Int) {

                        }

                        override fun onStart(share_media: SHARE_MEDIA?) {
                        }

                    }
                )
            }

        }
        findViewById<RelativeLayout>(R.id.tv_logout_off).apply {
            clickWithTrigger(800L) {
                val builder = AlertDialog.Builder(this@UserProfileActivity)
                val dialog = builder.setTitle("")
                    .setMessage("注销后，您的所有信息将被清空，且无法找回和恢复，请谨慎操作")
                    .setPositiveButton("") { _, _ ->
                        val intent = Intent(
                            this@UserProfileActivity,
                            CancelUserActivity::class.java
                        )
                        startActivity(intent)
                    }
                    .setNegativeButton("", null).create()
                dialog.show()
            }

        }
        findViewById<ImageView>(R.id.iv_back).apply {
            clickWithTrigger(800L) {
                finish()
            }
        }
        findViewById<Button>(R.id.btn_save).apply {
            clickWithTrigger(800L) {
                if (!storagePermitted) {
                    CommonUtils.showToast("未授予【存储权限】，无法保存个人信息!")
                    return@clickWithTrigger
                }
                LoadingDialogManager.show(this@UserProfileActivity, "")
                if (avatarFile != null) {
                    uploadAvatarFile()
                } else {
                    uploadAvatar()
                }
            }
        }
        findViewById<CircleImageView>(R.id.iv_user_head).apply {
            clickWithTrigger(800L) {
                openImagePicker()
            }
        }
    }

    private fun populateFields() {
        val userManager = UserManager.instance
        findViewById<EditText>(R.id.edt_shop_address).apply {
            setText(userManager.address)
        }
        findViewById<EditText>(R.id.edt_shop_name).apply {
            setText(userManager.nickname2)
        }
        findViewById<EditText>(R.id.edt_we_chat_code).apply {
            setText(userManager.wechat2)
        }
        findViewById<EditText>(R.id.edt_signature).apply {
            setText(userManager.sign2)
        }
        c_2.y(this)
            .y(userManager.avatar2)
            .i(R.drawable.default_avatar_big)
            .v0(findViewById<CircleImageView>(R.id.iv_user_head))
        findViewById<TextView>(R.id.tv_phone_number).apply {
            text = userManager.encMobile
        }
    }


    /**
     * 修改个人信息
     * 微信名，微信号，地址，签名，头像
     */
    fun uploadAvatar(avatar: String? = null) {
        val nickname2 = findViewById<EditText>(R.id.edt_shop_name).text.toString()
        val address = findViewById<EditText>(R.id.edt_shop_address).text.toString()
        val wechat2 = findViewById<EditText>(R.id.edt_we_chat_code).text.toString()
        val signature = findViewById<EditText>(R.id.edt_signature).text.toString()

        val bean = UserBasicBean(
            sign2 = signature,
            avatar = avatar ?: UserManager.instance.userInfo.user_basic.avatar,
            address = address,
            wechat2 = wechat2,
            nickname2 = nickname2,
        )
        ApiManager.instance.apiService.updateUserInfo(bean)
            .enqueue(object : ResultCallback<UserInfoResponse> {
                override fun onSuccess(body: UserInfoResponse) {
                    UserManager.instance.saveUserInfo(body.data!!)
                    CommonUtils.showToast("")
                    LoadingDialogManager.dismiss()
                    this@UserProfileActivity.finish()
                }

                override fun onError(msg: String, responseBytes: Boolean) {
                    CommonUtils.showToast(msg)
                    LoadingDialogManager.dismiss()
                }
            })
    }

    private fun uploadAvatarFile() {
        avatarFile?.apply {
            ApiManager.instance.uploadFileAsync(this, { errorMsg ->
                runOnUiThread {
                    LoadingDialogManager.dismiss()
                    CommonUtils.showToast(errorMsg)
                }
            }, { bean: FileResponseDataBean ->
                // 上传用户头像
                uploadAvatar(bean.path)
            })
        }
    }

    private fun openImagePicker() {
        d.t.a.a.b(this) // 选图
            .a(d.t.a.b_2.g(), false)
            .h(1)
            .a(true)
            .b(
                d.t.a.f.a.a(true, "", "")
            )
            .d(DisplayUtils.scaleByDensity(120))
            .k(0.85f)
            .i(object : d.t.a.g.c_2 {
                override fun a(uris: Uri, isOriginal: Boolean) {
                    CropPhotoTask(this@UserProfileActivity)
                        .setSource(uris)
                        .setCallback(object : CropImageView.CropCallback {
                            override fun onCropFailed(file: File?) {

                            }

                            override fun onCropped(file: File?) {
                                file?.apply {
                                    // 缓存用于上传
                                    this@UserProfileActivity.avatarFile = file
                                    c_2.y(this@UserProfileActivity)
                                        .v(file)
                                        .i(R.drawable.default_avatar_big)
                                        .v0(findViewById<CircleImageView>(R.id.iv_user_head))
                                }

                            }

                        })
                        .execute()
                }
            })
            .e(d.t.a.d.b.a())
            .j(true)
            .c(14)
    }
}
