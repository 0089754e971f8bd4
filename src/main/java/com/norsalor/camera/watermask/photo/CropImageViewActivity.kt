/*
 * Shows the image from the CropImageConfig singleton's imagePath in a crop view, and lets the user
 * save a crop into the app's thumb directory or go back. The save result is passed to the
 * singleton's callback, and then the screen finishes. onCreate must call setupViews after
 * setContentView, so that the synthetic view references resolve. onDestroy drops both the callback
 * and the save listener.
 */
package com.norsalor.camera.watermask.photo

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.norsalor.camera.App
import com.norsalor.camera.R
import app.asset.crop.CropImageConfig
import kotlinx.android.synthetic.main.activity_crop_image_view.*
import java.io.File

class CropImageViewActivity : AppCompatActivity() {

    fun setupViews() {
        val config = CropImageConfig.getInstance()
        Glide.with(this).load(config.imagePath).into(cropIV)
        // Success and failure both pass the file to the config callback and then finish. If no
        // callback is set, nothing happens and the screen stays open.
        cropIV.setOnBitmapSaveCompleteListener(object : CropImageView.CropCallback {
            override fun onSaveSuccess(file: File?) {
                config.callback?.let { cb ->
                    cb.onSaveSuccess(file)
                    finish()
                }
            }

            override fun onSaveFailure(file: File?) {
                config.callback?.let { cb ->
                    cb.onSaveFailure(file)
                    finish()
                }
            }
        })

        whiteBackIv.setOnClickListener(DebounceClickListener(whiteBackIv, 800, this))
        clipBtn.setOnClickListener(ClipClickListener(clipBtn, 800, this))
    }

    private class ClipClickListener(private val target: View, private val interval: Long, private val activity: CropImageViewActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // A click counts only when more than interval ms have passed since the last accepted
            // one, which is stored on the target view. For example, with 800, clicks at 1000 and
            // 1500 trigger one save. Checkable targets always pass.
            if (currentTime - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTime
                activity.cropIV.saveBitmap(File(App.getThumbFileDir()), 200, 200, true)
            }
        }
    }

    private class DebounceClickListener(private val target: View, private val interval: Long, private val activity: CropImageViewActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTime
                activity.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image_view)
        // This is a plain assignment, so it clears any other system UI flags on the decor view.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the singleton's callback stops it from outliving this screen and receiving
        // later results.
        CropImageConfig.getInstance().callback = null
        cropIV.setOnBitmapSaveCompleteListener(null)
    }


}
