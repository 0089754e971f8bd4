/*
 * Poster item that shows a single picture from its bean's url. loadBean casts the bean to
 * WaterPicLogoBean and reads a density-scaled size and the url, then inflateContent loads the url
 * through Glide into an ImageView. showEditDialog opens a picture dialog. Cancel restores the url
 * saved when the dialog opened, and a saved result swaps the url, reloads the image and passes the
 * bean's toWater result to WaterManager.updateWater. Each reload uses resetListener, which
 * relayouts and asks the parent PosterLayout to refocus once the image is ready.
 */
package com.norsalor.camera.poster

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import app.asset.WatermarkRegistry
import app.poster.PosterFactory
import app.settings.WaterManager
import app.util.DisplayUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPicLogoBean

class ImagePV(
    context: Context,
    waterBean: BaseWaterBean
) : BasePosterView(context, null, 0, 0, waterBean) {

    private var targetWidth = 0
    private var targetHeight = 0

    /**
     * The cast throws for any other bean type, and url!! throws when the bean has no url.
     */
    override fun loadBean() {
        nowBean = waterBean as WaterPicLogoBean
        targetWidth = DisplayUtils.scaleByDensity(nowBean.width)
        targetHeight = DisplayUtils.scaleByDensity(nowBean.height)
        oldContent = nowBean.url!!
    }

    override fun duplicate() {
        // The copy gets its own copy of the bean, so a new image on one leaves the other. It is
        // offset down by half the height so it does not exactly cover the original.
        val nwBE = ImagePV(context, WatermarkRegistry.deepCopy(nowBean)).apply {
            translationX = this@ImagePV.translationX
            // For example, a height of 200 px puts the copy 100 px lower.
            translationY = this@ImagePV.translationY + this@ImagePV.height / 2
            scaleX = this@ImagePV.scaleX
            scaleY = this@ImagePV.scaleY
            rotation = this@ImagePV.rotation
        }
        // The copy joins the same parent and then takes focus, which clears the current selection
        // first.
        PosterFactory.addPosterView(parent as PosterLayout, nwBE)
        nwBE.setFocus(true)
    }

    private lateinit var nowBean: WaterPicLogoBean
    private lateinit var oldContent: String

    /**
     * Used when the bean's locate is 0: wrap content, pinned to the top-left of viewId.
     */
    override fun getDefaultLocateImpl(viewId: Int): LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = viewId
            topToTop = viewId
        }
    }

    /**
     * Builds the ImageView in code instead of inflating getContentLayoutId. CENTER_INSIDE with
     * adjustViewBounds keeps the aspect ratio and lets the bounds follow the image, and override
     * asks Glide for that decode size.
     */
    override fun inflateContent(layoutInflater: LayoutInflater) {
        contentView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            adjustViewBounds = true
        }
        Glide.with(this)
            .load(oldContent)
            .override(targetWidth, targetHeight)
            .into(contentView as ImageView)
    }

    override fun canUpload(): Boolean {
        return nowBean.canUploadPic
    }

    /**
     * Returning false lets Glide set the drawable on the target itself. onResourceReady requests
     * layout because a new image can change the view's bounds, then needs the parent to be a
     * PosterLayout to refocus.
     */
    val resetListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            requestLayout()
            invalidate()
            (parent as PosterLayout).refocusSelected()
            return false
        }

    }
    /**
     * Last result from the dialog, null when it returned none.
     */
    var nowContent: String? = null

    override fun showEditDialog() {
        // Records the url at dialog open so that cancel can roll back to it.
        oldContent = nowBean.url!!
        PostAlbumPicDialog(
            nowBean.cropRadio,
            oldContent,
            nowBean.cropMode,
            object : PostAlbumPicDialog.Listener {
                override fun onCancel() {
                    // Reloads only when the bean's url differs from the one saved at open.
                    if (nowBean.url != oldContent) {
                        nowBean.url = oldContent
                        Glide.with(this@ImagePV)
                            .load(oldContent)
                            .listener(resetListener)
                            .override(targetWidth, targetHeight)
                            .into(contentView as ImageView)
                    }
                }

                override fun onImageSaved(content: String?) {
                    nowContent = content
                    // A null result falls back to the saved url, so the bean never ends up without
                    // one.
                    if (nowContent != null) {
                        nowBean.url = nowContent
                        Glide.with(this@ImagePV)
                            .load(nowContent)
                            .listener(resetListener)
                            .override(targetWidth, targetHeight)
                            .into(contentView as ImageView)
                    } else {
                        nowBean.url = oldContent
                        Glide.with(this@ImagePV)
                            .load(oldContent)
                            .listener(resetListener)
                            .override(targetWidth, targetHeight)
                            .into(contentView as ImageView)
                    }
                    // Runs after either branch, so the stored data follows whichever url is now
                    // shown.
                    WaterManager.updateWater(nowBean.toWater())
                }
            }
        ).show(
            (context as AppCompatActivity).supportFragmentManager,
            "123"
        )

    }

}
