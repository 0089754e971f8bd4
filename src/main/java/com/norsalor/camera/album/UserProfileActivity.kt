/*
 * Shows the signed-in user's stored profile in editable fields, lets the user pick and crop a new
 * avatar, and saves the edits to the server. Saving takes one of two paths. With a cropped avatar
 * file, it uploads the file first and then sends the profile with the returned path. Otherwise it
 * sends the profile and keeps the stored avatar. The crop callback writes avatarFile and the save
 * button reads it to choose the path, and every click goes through a debounce extension.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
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
import com.bumptech.glide.Glide
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.UserManager
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.watermask.crop.CropPhotoTask
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.listener.OnSelectedListener
import java.io.File

/**
 * 点击防抖：距上次点击超过 [delay] 毫秒（或 View 为 Checkable）时才执行 [block]
 */
private inline fun <T : View> T.clickWithTrigger(delay: Long, crossinline block: (T) -> Unit) {
    // Each view keeps its own lastClickTime, so debouncing one view never blocks another, and
    // setOnClickListener replaces any listener the view already had.
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // With a delay of 800 and a last click at 1000, a tap at 1500 gives 500, which is not over
        // 800, so it is dropped. A tap at 1900 gives 900, so it runs and the timestamp moves to
        // 1900. Checkable views pass every time.
        if (currentTimeMillis - this.lastClickTime > delay || this is Checkable) {
            this.lastClickTime = currentTimeMillis
            block(this)
        }
    }
}

class UserProfileActivity : BaseActivity() {

    // 是否已授予存储权限
    var storagePermitted = false

    /**
     * Stays null until a crop succeeds. When it is non-null, save uploads the file before it sends
     * the profile.
     */
    private var avatarFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // Assigning the flag replaces any other system UI flags with light-status-bar alone, so
        // the status bar icons are drawn dark.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        populateFields()
        bindClickListeners()

        // The permission is read once, when the activity is created. The save handler checks this
        // stored value and does not query the permission again.
        storagePermitted = permissions.dispatcher.PermissionUtils.hasSelfPermissions(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share API's hold on this activity, since the logout listener below was
        // registered against it.
        UMShareAPI.get(this).release()
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_logout).apply {
            clickWithTrigger(800L) {
                // The local logout runs only inside onComplete, so if the WeChat authorization is
                // not removed the user stays signed in.
                UMShareAPI.get(this@UserProfileActivity).deleteOauth(
                    this@UserProfileActivity,
                    SHARE_MEDIA.WEIXIN,
                    object : UMAuthListener {
                        override fun onComplete(
                            share_media: SHARE_MEDIA?,
                            i: Int,
                            map: MutableMap<String, String>?
                        ) {
                            UserManager.logout()
                            CommonUtils.logMessage("退出登录成功")
                            // 清除导航栈，返回首页
                            val intent: Intent = if (App.privacyAgreed) {
                                Intent(this@UserProfileActivity, HomeActivity::class.java)
                            } else {
                                Intent(this@UserProfileActivity, MainActivity::class.java)
                            }
                            // CLEAR_TASK works only together with NEW_TASK. Combined, they empty
                            // the back stack, so pressing back cannot return to this profile
                            // screen after logout.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }

                        override fun onError(
                            share_media: SHARE_MEDIA?, i: Int, throwable:
                            Throwable?
                        ) {
                            // Only the numeric code is logged and the user stays signed in.
                            CommonUtils.logMessage("退出登录失败！$i")
                        }

                        // A cancelled deauthorization does nothing, so the user stays on this
                        // screen, still signed in.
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
                // Confirming only opens CancelUserActivity. Nothing is deleted from this dialog.
                val dialog = builder.setTitle("")
                    .setMessage("注销后，您的所有信息将被清空，且无法找回和恢复，请谨慎操作")
                    .setPositiveButton("确认") { _, _ ->
                        val intent = Intent(
                            this@UserProfileActivity,
                            CancelUserActivity::class.java
                        )
                        startActivity(intent)
                    }
                    .setNegativeButton("取消", null).create()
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
                // Only a new avatar file needs storage; a text-only update saves without it.
                if (avatarFile != null && !storagePermitted) {
                    CommonUtils.logMessage("未授予【存储权限】，无法保存个人信息!")
                    return@clickWithTrigger
                }
                // The loading dialog opens before either path. Each path dismisses it on failure,
                // and the file path dismisses it only after the chained profile update finishes.
                LoadingDialogManager.showLoading(this@UserProfileActivity, "")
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
        // edt_shop_address holds the address and edt_shop_name holds the nickname. uploadAvatar
        // reads both back using the same mapping.
        findViewById<EditText>(R.id.edt_shop_address).apply {
            setText(UserManager.getAddress())
        }
        findViewById<EditText>(R.id.edt_shop_name).apply {
            setText(UserManager.getNickname())
        }
        findViewById<EditText>(R.id.edt_we_chat_code).apply {
            setText(UserManager.getWechat())
        }
        findViewById<EditText>(R.id.edt_signature).apply {
            setText(UserManager.getSign())
        }
        // If the stored avatar fails to load, Glide shows default_avatar_big instead.
        Glide.with(this)
            .load(UserManager.getAvatar())
            .error(R.drawable.default_avatar_big)
            .into(findViewById<CircleImageView>(R.id.iv_user_head))
        findViewById<TextView>(R.id.tv_phone_number).apply {
            text = UserManager.getEncMobile()
        }
    }


    /**
     * 修改个人信息
     * 微信名，微信号，地址，签名，头像
     */
    fun uploadAvatar(avatar: String? = null) {
        // Fields are read when the save runs, so any edits made after populateFields are included.
        val nickname = findViewById<EditText>(R.id.edt_shop_name).text.toString()
        val address = findViewById<EditText>(R.id.edt_shop_address).text.toString()
        val wechat = findViewById<EditText>(R.id.edt_we_chat_code).text.toString()
        val signature = findViewById<EditText>(R.id.edt_signature).text.toString()

        // Called with no argument, for example after a text-only save, avatar is null and the bean
        // reuses user_basic.avatar from the stored user info. After a file upload it carries the
        // server path instead.
        val bean = UserBasicBean(
            sign = signature,
            avatar = avatar ?: UserManager.getUserInfo().user_basic.avatar,
            addr = address,
            wechat = wechat,
            nickname = nickname,
        )
        ApiManager.apiService.updateUserInfo(bean)
            .enqueue(object : ResultCallback<UserInfoResponse> {
                override fun onSuccess(body: UserInfoResponse) {
                    // Storing the returned data means the next populateFields shows the saved
                    // values before the screen closes.
                    UserManager.saveUserInfo(body.data!!)
                    CommonUtils.logMessage("")
                    LoadingDialogManager.dismissLoading()
                    this@UserProfileActivity.finish()
                }

                // On failure the screen stays open with its edits, so the user can press save
                // again.
                override fun onError(msg: String, responseBytes: Boolean) {
                    CommonUtils.logMessage(msg)
                    LoadingDialogManager.dismissLoading()
                }
            })
    }

    private fun uploadAvatarFile() {
        avatarFile?.apply {
            // The error callback moves to the UI thread before it touches the dialog. On success,
            // the returned path is passed on, so the profile update goes out only after the file
            // is stored.
            ApiManager.uploadFileAsync(this, { errorMsg ->
                runOnUiThread {
                    LoadingDialogManager.dismissLoading()
                    CommonUtils.logMessage(errorMsg)
                }
            }, { bean: FileResponseDataBean ->
                // 上传用户头像
                uploadAvatar(bean.path)
            })
        }
    }

    private fun openImagePicker() {
        // Only images are offered, with camera capture enabled. The chosen image arrives through
        // the listener below.
        Matisse.from(this) // 选图
            .choose(MimeType.ofImage(), false)
            .restrictOrientation(1)
            .capture(true)
            .captureStrategy(
                CaptureStrategy(true, "", "")
            )
            .gridExpectedSize(DisplayUtils.scaleByDensity(120))
            .thumbnailScale(0.85f)
            .setOnSelectedListener(object : OnSelectedListener {
                // Each chosen uri is cropped first. Only the cropped file, never the raw
                // selection, becomes the avatar.
                override fun onSelected(uris: Uri, isOriginal: Boolean) {
                    CropPhotoTask(this@UserProfileActivity)
                        .setSource(uris)
                        .setCallback(object : CropImageView.CropCallback {
                            // A failed crop leaves avatarFile untouched, so any earlier crop is
                            // still the one that will be uploaded.
                            override fun onSaveFailure(file: File?) {

                            }

                            override fun onSaveSuccess(file: File?) {
                                file?.apply {
                                    // 缓存用于上传
                                    this@UserProfileActivity.avatarFile = file
                                    Glide.with(this@UserProfileActivity)
                                        .load(file)
                                        .error(R.drawable.default_avatar_big)
                                        .into(findViewById<CircleImageView>(R.id.iv_user_head))
                                }

                            }

                        })
                        .execute()
                }
            })
            .imageEngine(GlideEngine())
            .showSingleMediaType(true)
            .forResult(14)
    }
}
