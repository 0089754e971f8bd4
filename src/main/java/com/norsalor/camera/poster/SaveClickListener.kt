/*
 * Runs the save button's tap: after the same debounce as the close button, it crops the current
 * image, saves it through CommonUtils and hands the saved file's path to the dialog's listener,
 * then dismisses the dialog.
 */
package com.norsalor.camera.poster

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.graphics.Bitmap
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

import com.norsalor.camera.R
import com.naver.android.helloyako.imagecrop.view.ImageCropView

import app.util.CommonUtils

class SaveClickListener(
    private val target: View,
    private val interval: Long,
    private val dialog: PostAlbumPicDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()

        //两次点击间隔大于规定间隔或者View是Checkable的则进行点击事件
        if (currentClickTime - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentClickTime
            (target as ImageView)

            var bitmap: Bitmap? = null
            // Any exception while cropping leaves bitmap null, and saveBitmap is still called with
            // that null.
            try {
                bitmap = dialog.myRootView.findViewById<ImageCropView>(R.id.cropIV).croppedImage
            } catch (e: Exception) {
            }
            // 将裁剪后的图片保存
            val imageFile = CommonUtils.saveBitmap(bitmap, false, 0, true)
            // The path is null whenever saveBitmap returns no file.
            dialog.listener?.onImageSaved(imageFile?.path)
            // Cleared before dismissing, so onDismiss does not report a cancel after the save.
            dialog.listener = null
            dialog.dismissAllowingStateLoss()
        }
    }
}
