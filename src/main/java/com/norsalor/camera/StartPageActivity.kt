/*
 * Entry screen that sends the user on to MainActivity only once the write-external-storage
 * permission is held. onCreate checks the permission and either launches at once or asks for it
 * through StartPageActivityPermissionsDispatcher, which also receives the system's answer via
 * onRequestPermissionsResult. onResume checks again when access was missing at creation, so
 * returning from the settings page with access granted continues the launch.
 */
package com.norsalor.camera

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.norsalor.camera.h.PermissionHelper
import permissions.dispatcher.PermissionUtils

class StartPageActivity : Activity() {
    /**
     * 是否已经拥有存储权限
     */
    private var hasStoragePermission: Boolean = false

    /**
     * 是否正在跳转
     */
    private var isLaunching: Boolean = false

    /**
     * 弹窗提示授权
     */
    private fun createPermissionDialog(): Dialog {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("只有开启存储权限才能保存照片噢～")
            .setPositiveButton("去权限页") { dialog, id ->
                PermissionHelper.openAppSettings(this)
            }
            .setNegativeButton("取消") { dialog, id ->
                finish()
            }
        // Not cancelable, so back or an outside tap cannot close the prompt and leave the user on
        // this blank screen; one of the two buttons must be chosen.
        builder.setCancelable(false)
        return builder.create()
    }

    fun requestPermission() {
        StartPageActivityPermissionsDispatcher.requestStoragePermission(this)
    }

    /**
     * 展示授权弹窗
     */
    fun showPermissionDialog() {
        createPermissionDialog().show()
    }

    /**
     * 跳转首页
     */
    fun launchMainActivity() {
        // onCreate, onResume and other callers can all reach this method; once the flag is set it
        // is never cleared, so every later call returns here, even if the launch thread failed.
        if (isLaunching) {
            return
        }
        isLaunching = true
        object : Thread() {
            override fun run() {
                try {
                    val intent = Intent(
                        applicationContext,
                        MainActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored only here, so it stays false for the screen's whole life when access was missing
        // at start, which keeps onResume checking.
        hasStoragePermission =
            PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (hasStoragePermission) {
            launchMainActivity()
        } else {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        StartPageActivityPermissionsDispatcher.handlePermissionResult(this, requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        if (!hasStoragePermission) {
            if (PermissionUtils.hasSelfPermissions(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                launchMainActivity()
            }
        }
    }
}
