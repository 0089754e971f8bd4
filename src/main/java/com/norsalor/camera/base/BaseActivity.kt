/*
 * Shared base for the app's activities. It holds the current GL filter, runs the login and album
 * screens through startActivityForResult, and shows a dialog that points to system settings when a
 * permission is needed. gotoLogin launches with request code 3322. When onActivityResult gets that
 * code with RESULT_OK, it opens the photo collection, so a successful login leads straight to the
 * album. Each subclass also reports app start to PushAgent in onCreate.
 */
package com.norsalor.camera.base

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.filter.BaseGlFilter
import app.util.CommonUtils
import app.util.LoadingDialogManager
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.login.LoginWrapActivity
import com.umeng.message.PushAgent
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

open class BaseActivity : AppCompatActivity() {
    /**
     * Only applyFilter can change it, and it stays null until a filter is applied.
     */
    var filter: BaseGlFilter? = null
        private set

    /**
     * needReturn goes to the login screen as key_need_return, and the result comes back to
     * onActivityResult under REQUEST_CODE_FOR_OPER_LOGIN.
     */
    fun gotoLogin(needReturn: Boolean = true) {
        val loginIntent = Intent().apply {
            setClass(this@BaseActivity, LoginWrapActivity::class.java)
            putExtra("key_need_return", needReturn)
        }
        startActivityForResult(
            loginIntent,
            REQUEST_CODE_FOR_OPER_LOGIN
        )
    }

    open fun applyFilter(filter: BaseGlFilter) {
        this.filter = filter
    }

    open fun setFilterIntensity(value: Float) {
        // If no filter has been applied, the intensity is dropped without effect.
        filter?.let {
            it.setIntensity(value)
        }
    }

    open fun openPhotoCollection(requestCode: Int) {
        val photoCollectionIntent = Intent(this@BaseActivity, PhotoCollectionActivity::class.java)
        photoCollectionIntent.putExtra("key_show_get_vip_dialog", true)
        // The result of this screen comes back under code 666.
        startActivityForResult(photoCollectionIntent, 666)
    }

    /**
     * 权限申请提示
     * @param permission 需要的权限名称
     * @param des 权限用途描述
     * @param deniedDes 取消时的提示
     */
    fun showPermissionDialog(permission: String, des: String, deniedDes: String) {
        // Touching outside does not close the dialog, so the user must pick a button: confirm
        // opens system settings through CommonUtils, and cancel only logs deniedDes.
        XPopup.Builder(this).dismissOnTouchOutside(false).asConfirm("权限申请",
            "需要允许我拍衣的【${permission}】，${des}",
            "取消",
            "去设置",
            object : OnConfirmListener {
                override fun onConfirm() {
                    CommonUtils.startSettingsAction(this@BaseActivity)
                }
            }, object : OnCancelListener {
                override fun onCancel() {
                    CommonUtils.logMessage(deniedDes)
                }
            }, false).show()
    }

    fun setLoginResult(resultCode: Int, had: Boolean) {
        val intent = Intent()
        // The caller of this activity reads whether the login dialog was shown from the boolean
        // extra login_dialog_shown.
        intent.putExtra("login_dialog_shown", had)
        setResult(resultCode, intent)
    }

    fun setStatusBarStyle() {
        // android 5.0以上
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }

        //android 6.0以上设置状态栏前景为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decorView = window.decorView
            // This assignment replaces the flags set above, so on API 23 and later LAYOUT_STABLE
            // is dropped and LIGHT_STATUS_BAR asks for dark status bar icons.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful login opens the album; a cancelled login does nothing here.
        if (requestCode == REQUEST_CODE_FOR_OPER_LOGIN && resultCode == RESULT_OK) {
            //登录成功之后跳转到相册
            openPhotoCollection(requestCode)
        }
        // Any result under 3311 closes the shared loading dialog, whatever its result code.
        if (requestCode == 3311) {
            LoadingDialogManager.dismissLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushAgent.getInstance(this).onAppStart()
    }

    companion object {
        const val REQUEST_CODE_FOR_OPER_LOGIN = 3322
    }
}
