/*
 * A draggable watermark that shows an animated GIF from the bean's url. initView casts the bean,
 * replaces any earlier child with a fresh ImageView and loads the url into it with Glide. The
 * image spans the parent's width, and adjustViewBounds sizes its height from the image. The view
 * is disabled when it is constructed.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterGifBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import java.util.UUID

class WmGifView(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {
    private lateinit var gifBean: WaterGifBean

    init {
        // Starts disabled from construction onward.
        isEnabled = false
    }

    override fun getLayoutId(): Int {
        return 2131493182
    }

    /**
     * Returns false from overrideMeasure.
     */
    override fun overrideMeasure(): Boolean {
        return false
    }

    /**
     * Fills the width and sits at the top. Height is wrap-content, so adjustViewBounds sets it
     * from the image's aspect ratio.
     */
    private fun setImgParams(): ConstraintLayout.LayoutParams {
        val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

        return lp
    }

    /**
     * Matches the parent in both directions and is anchored left, right and top to the given id,
     * with no bottom constraint.
     */
    override fun getDefaultLocateImpl(id: Int): ConstraintLayout.LayoutParams {
        val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        lp.leftToLeft = id
        lp.rightToRight = id
        lp.topToTop = id
        return lp
    }

    override fun initView() {
        gifBean = waterBean as WaterGifBean
        // Removing the old children stops a repeated initView from stacking extra ImageViews.
        removeAllViews()

        val imgv = ImageView(context)
        imgv.adjustViewBounds = true
        addView(imgv, setImgParams())
        // a random signature keeps the gif from being served from cache
        Glide.with(this)
                .applyDefaultRequestOptions(
                        RequestOptions()
                                .signature(ObjectKey(UUID.randomUUID()))
                )
                .load(gifBean.url)
                .into(imgv)
    }

    /**
     * Switching mode makes no change to this view.
     */
    override fun checkoutMode(mode: Boolean) {
    }
}
