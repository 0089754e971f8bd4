/*
 * Shows one picture watermark inside a draggable view, choosing what to draw, how big to make it
 * and where to anchor it from the integer type on its WaterPicLogoBean. initView casts the base
 * bean into waterTipPicBean and calls detailUIForType, so it must run before any other member
 * reads that lateinit field. detailUIForType loads either a remote image through Glide or a
 * bundled drawable into tipIv, then updateShow applies rotation and scale. getDefaultLocateImpl
 * and overrideMeasure switch on the same type codes to place the view in its ConstraintLayout
 * parent, and onClick and onTouchEvent gate editing and dragging on flags from the bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView.ScaleType
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPicLogoBean
import app.util.DisplayUtils
import app.watermask.edit.WaterPicLogoEditor
import kotlinx.android.synthetic.main.layout_water_tip_picturelogo.view.*

class WmPicLogoDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {
    // The same object as the inherited waterBean, cast once in initView so the logo-specific
    // fields (type, url, rotate, scale, width, height, flags) can be read without casting each
    // time.
    private lateinit var waterTipPicBean: WaterPicLogoBean
    // Holds the last bitmap Glide delivered for the URL types; it is written in onResourceReady
    // and keeps the unrotated source, not the rotated copy shown in tipIv.
    private var bitmap: Bitmap? = null

    // Type codes compared against waterTipPicBean.type. Both negative codes take the Glide URL
    // path; each positive code maps to one bundled drawable in detailUIForType and one anchor
    // layout in getDefaultLocateImpl, so a new code needs a branch in both, and in overrideMeasure
    // if it fills the parent.
    companion object {
        /**
         * 动态图片
         */
        const val MARK_URL = -1

        /**
         * 动态图片
         */
        const val MARK_URL_V2_5_0 = -2

        const val MARK_TIP_CHIC = 1

        /**
         * 小星星
         */
        const val MARK_TIP_STAR = 2

        const val MARK_TIP_MOON = 3

        /**
         * 线条
         */
        const val MARK_TIP_LINE = 4

        /**
         * 云朵对话框
         */
        const val MARK_CLOUD_CARD = 5

        const val MARK_HALF_CAO_MEI = 6

        const val MARK_CAO_MEI = 7

        const val MARK_BEAR = 8
        const val MARK_BEAR_HAND = 9
        const val MARK_DAMAI_LOGO = 10

        /**
         * Codes 11 to 39 are stickers placed at fixed corners or edges of the parent; the names
         * give the intended corner, and getDefaultLocateImpl sets the matching constraints.
         */
        const val MARK_TIP_STAR_LEFT_CENTER = 11
        const val MARK_TIP_STAR_RIGHT_TOP = 12
        const val MARK_TIP_STAR_LEFT_BOTTOM = 13
        const val MARK_TIP_STAR_RIGHT_CENTER = 14
        const val MRAK_TIP_CHRISTMAS_BG = 15
        const val MRAK_TIP_CHRISTMAS_TREE = 16
        const val MRAK_TIP_CHRISTMAS_DEER = 17
        const val MRAK_TIP_CHRISTMAS_BALL_LEFT_TOP = 18
        const val MRAK_TIP_CHRISTMAS_BALL_RIGHT_CENTER = 19
        const val MRAK_TIP_SNOW_LEFT_TOP = 20
        const val MRAK_TIP_SNOW_LILLIPOP_RIGHT_TOP = 21
        const val MRAK_TIP_SNOW_LILLIPOP_LEFT_BOTTOM = 22
        const val MRAK_TIP_SNOW_RIGHT_CENTER = 23
        const val MARK_TIP_YEAR_2021_LEFT_TOP = 24
        const val MARK_TIP_YEAR_2021_RIGHT_TOP = 25
        const val MARK_TIP_YEAR_2021_LEFT_CENTER = 26
        const val MARK_TIP_YEAR_2021_LEFT_BOTTOM = 27
        const val MARK_TIP_YEAR_2021_RIGHT_BOTTOM = 28

        const val MARK_GROUP_20_2021 = 29
        const val MARK_GROUP_20_HAPPY = 30
        const val MARK_GROUP_20_LEMON_31 = 31
        const val MARK_GROUP_20_YEAR = 32
        const val MARK_GROUP_20_COW_13 = 33
        const val MARK_GROUP_20_NEW = 34
        const val MARK_GROUP_20_LEMON_23 = 35
        const val MARK_GROUP_20_COW_33 = 36
        const val MARK_GROUP_21_BG = 37
        const val MARK_FULL_RED = 38
        const val MARK_FULL_CHINESE_RED = 39
    }


    // Puts the image for the current type into tipIv, sizing tipIv first where needed, then always
    // ends with updateShow. A type with no branch leaves tipIv as the layout created it and only
    // gets the scale from updateShow. isOverlayVideo only changes the MARK_TIP_CHIC resource.
    private fun detailUIForType(isOverlayVideo: Boolean) {
        when (waterTipPicBean.type) {
            // Both URL codes share one path: tipIv is sized from the bean's locate digits and
            // explicit width and height before the load starts, so the image lands in a view that
            // already has its final layout params.
            MARK_URL_V2_5_0, MARK_URL -> {
                resetSize()
                // Target.SIZE_ORIGINAL makes Glide decode at the image's own pixel size rather
                // than downsampling to tipIv's measured size, so the rotation in the listener
                // works on the full-resolution bitmap.
                Glide.with(this)
                    .asBitmap().load(waterTipPicBean.url).override(Target.SIZE_ORIGINAL)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves failure handling to Glide's normal path for
                            // the target; nothing is cached in the bitmap field on failure.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any?,
                            target: Target<Bitmap>,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Keeps a reference to the loaded bitmap. With a rotation the rotated
                            // copy is put into tipIv here; otherwise returning false lets Glide put
                            // it into tipIv.
                            bitmap = resource
                            if (waterTipPicBean.rotate != 0.0F) {
                                // For example, a 200x100 image with rotate 90 produces a 100x200
                                // copy, because createBitmap computes the output bounds from the
                                // matrix-mapped rectangle.
                                val matrix = Matrix()
                                matrix.setRotate(waterTipPicBean.rotate)
                                tipIv.setImageBitmap(
                                    Bitmap.createBitmap(
                                        resource, 0, 0,
                                        resource.width, resource.height, matrix, false
                                    )
                                )
                                return true
                            }
                            return false
                        }
                    }).into(tipIv)
            }
            // Picks the resource without the _gif suffix when isOverlayVideo is true and the _gif
            // one otherwise; checkoutMode is the caller that can pass true.
            MARK_TIP_CHIC -> tipIv.setImageResource(if (isOverlayVideo) R.drawable.rm_30 else R.drawable.rm_30_gif)
            // The full-parent types set a background rather than an image, and a background is
            // drawn stretched over the whole view bounds, so setMatchParent has to run first for
            // it to cover the parent.
            MARK_TIP_STAR -> {
                setMatchParent()
                tipIv.setBackgroundResource(R.drawable.water_tip_picturelogo_star)
                tipIv.scaleType = ScaleType.FIT_XY
            }
            MARK_TIP_MOON -> tipIv.setImageResource(R.drawable.double_moon)
            MARK_TIP_LINE -> tipIv.setImageResource(R.drawable.cartoon_line)
            MARK_CLOUD_CARD -> {
                setMatchParent()
                // Sets no scale type, so the background is simply stretched to the match-parent
                // bounds.
                tipIv.setBackgroundResource(R.drawable.water_cloud_card)
            }
            MARK_HALF_CAO_MEI -> tipIv.setImageResource(R.drawable.half_strawberry)
            MARK_CAO_MEI -> tipIv.setImageResource(R.drawable.strawberry)
            MARK_BEAR -> tipIv.setImageResource(R.drawable.bear)
            MARK_BEAR_HAND -> tipIv.setImageResource(R.drawable.bear_hand)
            MARK_DAMAI_LOGO -> tipIv.setImageResource(R.drawable.damai_logo)

            //圣诞
            MARK_TIP_STAR_LEFT_CENTER -> tipIv.setImageResource(R.drawable.star_left_center)
            MARK_TIP_STAR_RIGHT_TOP -> tipIv.setImageResource(R.drawable.star_right_top)
            MARK_TIP_STAR_LEFT_BOTTOM -> tipIv.setImageResource(R.drawable.star_left_bottom)
            MARK_TIP_STAR_RIGHT_CENTER -> tipIv.setImageResource(R.drawable.star_right_center)
            MRAK_TIP_CHRISTMAS_BG -> {
                setMatchParent()
                tipIv.setBackgroundResource(R.drawable.christmas_bg)
            }
            MRAK_TIP_CHRISTMAS_TREE -> tipIv.setImageResource(R.drawable.christmas_tree)
            MRAK_TIP_CHRISTMAS_DEER -> tipIv.setImageResource(R.drawable.christmas_deer)
            MRAK_TIP_CHRISTMAS_BALL_LEFT_TOP -> tipIv.setImageResource(R.drawable.christmas_ball_left_top)
            MRAK_TIP_CHRISTMAS_BALL_RIGHT_CENTER -> tipIv.setImageResource(R.drawable.christmas_ball_right_center)
            //雪屋
            MRAK_TIP_SNOW_LEFT_TOP -> tipIv.setImageResource(R.drawable.snow_left_top)
            MRAK_TIP_SNOW_LILLIPOP_RIGHT_TOP -> tipIv.setImageResource(R.drawable.snow_right_top)
            MRAK_TIP_SNOW_LILLIPOP_LEFT_BOTTOM -> tipIv.setImageResource(R.drawable.snow_lillipop_left_bottom)
            MRAK_TIP_SNOW_RIGHT_CENTER -> tipIv.setImageResource(R.drawable.snow_right_center)
            //2021
            MARK_TIP_YEAR_2021_LEFT_TOP -> tipIv.setImageResource(R.drawable.year_2021_left_top)
            MARK_TIP_YEAR_2021_RIGHT_TOP -> tipIv.setImageResource(R.drawable.year_2021_right_top)
            MARK_TIP_YEAR_2021_LEFT_CENTER -> tipIv.setImageResource(R.drawable.year_2021_left_center)
            MARK_TIP_YEAR_2021_LEFT_BOTTOM -> tipIv.setImageResource(R.drawable.year_2021_left_bottom)
            MARK_TIP_YEAR_2021_RIGHT_BOTTOM -> tipIv.setImageResource(R.drawable.year_2021_right_bottom)

            MARK_GROUP_20_2021 -> tipIv.setImageResource(R.drawable.group_20_2021)
            MARK_GROUP_20_HAPPY -> tipIv.setImageResource(R.drawable.group_20_happy)
            MARK_GROUP_20_LEMON_31 -> tipIv.setImageResource(R.drawable.group_20_lemon_31)
            MARK_GROUP_20_YEAR -> tipIv.setImageResource(R.drawable.group_20_year)
            MARK_GROUP_20_COW_13 -> tipIv.setImageResource(R.drawable.group_20_cow_13)
            MARK_GROUP_20_NEW -> tipIv.setImageResource(R.drawable.group_20_new)
            MARK_GROUP_20_LEMON_23 -> tipIv.setImageResource(R.drawable.group_20_lemon_23)
            MARK_GROUP_20_COW_33 -> tipIv.setImageResource(R.drawable.group_20_cow_33)
            MARK_GROUP_21_BG -> {

                setMatchParent()
                tipIv.setBackgroundResource(R.drawable.group_20_bg)
            }
            MARK_FULL_RED -> {

                setMatchParent()
                tipIv.setBackgroundResource(R.drawable.bg_full_red)
            }
            MARK_FULL_CHINESE_RED -> {

                setMatchParent()
                tipIv.setBackgroundResource(R.drawable.bg_full_chinese_red)
            }

        }
        // Runs after every branch. For the URL types the drawable present here is whatever tipIv
        // showed before the asynchronous load finishes, which is why updateShow skips rotating
        // them and the listener rotates them instead.
        updateShow()
    }


    // Derives tipIv's layout size from the two leading digits of waterBean.locate, then lets
    // non-zero explicit width and height from the bean override each axis. locate must have at
    // least two digits, since both locate[0] and locate[1] are read.
    private fun resetSize() {
        val layoutParams = tipIv.layoutParams
        // 第一位数字决定宽度, 第二位数字决定高度
        val locate = waterBean.locate.toString()
        // Worked example: locate 23 gives width App.getScreenWidth() from the first digit '2' and
        // height 0 from the second digit '3'; locate 11 gives WRAP_CONTENT on both axes.
        var width = when (locate[0]) {
            '2' -> App.getScreenWidth()
            '3' -> 0
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        var height = when (locate[1]) {
            '2' -> ViewGroup.LayoutParams.MATCH_PARENT
            '3' -> 0
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Only the wrap-content width case stretches the image with FIT_XY; a screen-width or zero
        // width keeps the scale type from the layout.
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            tipIv.scaleType = ScaleType.FIT_XY
        }
        // needCrop is applied after the FIT_XY check, so when both hold CENTER_CROP wins.
        if ((waterBean as WaterPicLogoBean).needCrop) {
            tipIv.scaleType = ScaleType.CENTER_CROP
        }
        // With adjustViewBounds the ImageView can resize a wrap-content side to keep the
        // drawable's aspect ratio.
        tipIv.adjustViewBounds = true
        layoutParams.height = height
        layoutParams.width = width
        // Explicit bean dimensions replace the locate-derived values per axis; for example width
        // 120 and height 0 sets the width from DisplayUtils.scaleByDensity(120) and keeps the
        // height from the second locate digit.
        if (waterTipPicBean.width != 0) {
            layoutParams.width = DisplayUtils.scaleByDensity(waterTipPicBean.width)
        }
        if (waterTipPicBean.height != 0) {
            layoutParams.height = DisplayUtils.scaleByDensity(waterTipPicBean.height)
        }
        // Reassigning the params, even the same object, is what makes the view request a new
        // layout with the changed sizes.
        tipIv.layoutParams = layoutParams
    }

    // Makes tipIv fill its parent on both axes; used only by the types that paint a background
    // across the whole watermark area.
    private fun setMatchParent() {
        val layoutParams = tipIv.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        tipIv.layoutParams = layoutParams
    }

    // Applies the bean's rotation to bundled bitmaps and its scale to the whole view. Rotation
    // starts from whatever drawable tipIv holds now, so it relies on detailUIForType having just
    // set a fresh resource before each call.
    private fun updateShow() {
        //设置旋转
        tipIv.drawable?.run {
            // A rotation of exactly 0 skips creating a bitmap. URL types are rotated when their
            // image arrives.
            if (waterTipPicBean.rotate != 0.0F && waterTipPicBean.type != MARK_URL && waterTipPicBean.type != MARK_URL_V2_5_0) {
                val matrix = Matrix()
                matrix.setRotate(waterTipPicBean.rotate)
                // The cast requires the drawable to be a BitmapDrawable; a drawable of another
                // class throws ClassCastException here.
                val oldBitmap = (this as BitmapDrawable).bitmap
                val map = Bitmap.createBitmap(
                    oldBitmap, 0, 0,
                    oldBitmap.width, oldBitmap.height, matrix, false
                );
                tipIv.setImageBitmap(map)
            }
        }
        //设置缩放
        var scale = if (waterTipPicBean.scale <= 0) 1F else waterTipPicBean.scale
        scaleX = scale
        scaleY = scale
    }

    // Inflated by DragView; tipIv is the ImageView that the synthetic import resolves from this
    // layout.
    override fun getLayoutId() = R.layout.layout_water_tip_picturelogo

    // Rebuilds the picture for the given mode by running the full type switch again, including a
    // fresh Glide load for the URL types.
    override fun checkoutMode(isOverlayVideo: Boolean) {
        detailUIForType(isOverlayVideo)
    }

    // Builds the default placement for the current type, anchoring tipIv's container to the view
    // whose id is passed in. Each branch is assigned exactly once, so the val is definitely set
    // before the return, and unknown types fall to the top-left anchor in the else branch.
    override fun getDefaultLocateImpl(id: Int): ConstraintLayout.LayoutParams {
        val layoutParams: ConstraintLayout.LayoutParams
        when (waterTipPicBean.type) {
            // Constraining both left and right to the same id with no bias centres the view
            // horizontally; the top margin then pushes it down from the anchor's top edge.
            MARK_TIP_CHIC -> {

                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    rightToRight = id
                    topToTop = id
                    topMargin = DisplayUtils.dpToPx(28f)
                }
            }
            MARK_TIP_STAR -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id
                    // The only branch with a negative margin, which asks for the star to sit lower
                    // than the anchor's bottom edge.
                    bottomMargin = DisplayUtils.dpToPx(-12F)
                }
            }
            MARK_TIP_MOON -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id
                    leftMargin = DisplayUtils.dpToPx(26f)
                    topMargin = DisplayUtils.dpToPx(22f)
                }
            }
            MARK_TIP_LINE -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    bottomToBottom = id
                    bottomMargin = DisplayUtils.dpToPx(48F)
                    rightMargin = DisplayUtils.dpToPx(28f)
                }
            }

            // A 0 size with both opposite edges constrained means match constraints in
            // ConstraintLayout, so the view stretches over the whole anchor; this matches the
            // setMatchParent call in detailUIForType for the same type.
            MARK_CLOUD_CARD -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    leftToLeft = id
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id
                }
            }
            // These two types share the bottom-left corner with no margins.
            MARK_HALF_CAO_MEI, MARK_BEAR -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id

                }
            }
            MARK_CAO_MEI -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    topMargin = DisplayUtils.dpToPx(16f)
                    rightMargin = DisplayUtils.dpToPx(16f)
                }
            }
            MARK_BEAR_HAND -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    topMargin = DisplayUtils.dpToPx(25f)
                    rightMargin = DisplayUtils.dpToPx(17f)
                }
            }

            MARK_DAMAI_LOGO -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    bottomToBottom = id
                    bottomMargin = DisplayUtils.dpToPx(12f)
                    rightMargin = DisplayUtils.dpToPx(12f)
                }
            }
            // Top and bottom both constrained with no bias centres the view vertically; the left
            // margin sets its distance from the anchor's left edge.
            MARK_TIP_STAR_LEFT_CENTER -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id
                    bottomToBottom = id
                    leftMargin = DisplayUtils.dpToPx(13F)
                }
            }
            MARK_TIP_STAR_LEFT_BOTTOM -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id
                    leftMargin = DisplayUtils.dpToPx(29F)
                    bottomMargin = DisplayUtils.dpToPx(32F)
                }
            }
            MARK_TIP_STAR_RIGHT_TOP -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    topMargin = DisplayUtils.dpToPx(32F)
                    rightMargin = DisplayUtils.dpToPx(31F)
                }
            }
            MARK_TIP_STAR_RIGHT_CENTER -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id
                    rightMargin = DisplayUtils.dpToPx(14F)
                }
            }
            MRAK_TIP_CHRISTMAS_BG -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    leftToLeft = id
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id
                }
            }
            MRAK_TIP_CHRISTMAS_DEER -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    topMargin = DisplayUtils.dpToPx(4F)
                    rightMargin = DisplayUtils.dpToPx(17F)
                }
            }
            MRAK_TIP_CHRISTMAS_TREE -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomToBottom = id
                    leftToLeft = id
                    bottomMargin = DisplayUtils.dpToPx(6F)

                }
            }
            MRAK_TIP_CHRISTMAS_BALL_LEFT_TOP -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id
                    topMargin = DisplayUtils.dpToPx(53F)
                    leftMargin = DisplayUtils.dpToPx(29F)
                }
            }
            // The trailing comma after the single condition is allowed by Kotlin and does not add
            // a second match value.
            MRAK_TIP_CHRISTMAS_BALL_RIGHT_CENTER,
            -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id

                }
            }
            MRAK_TIP_SNOW_LEFT_TOP -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id
                    topMargin = DisplayUtils.dpToPx(15F)
                    leftMargin = DisplayUtils.dpToPx(25F)
                }
            }
            MRAK_TIP_SNOW_LILLIPOP_RIGHT_TOP -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    rightMargin = DisplayUtils.dpToPx(21F)
                }
            }
            MRAK_TIP_SNOW_LILLIPOP_LEFT_BOTTOM -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id

                }
            }

            MRAK_TIP_SNOW_RIGHT_CENTER -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id

                }
            }
            // The branches from here on compute margins with DisplayUtils.scaleByDensity instead
            // of DisplayUtils.dpToPx, so margins for these types follow that helper's scaling.
            MARK_TIP_YEAR_2021_LEFT_TOP -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id
                    leftMargin = DisplayUtils.scaleByDensity(11)
                }
            }
            MARK_TIP_YEAR_2021_RIGHT_TOP -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    topToTop = id
                    rightMargin = DisplayUtils.scaleByDensity(5)
                }
            }
            MARK_TIP_YEAR_2021_LEFT_CENTER -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id
                    topToTop = id
                    leftMargin = DisplayUtils.scaleByDensity(11)
                }
            }
            MARK_TIP_YEAR_2021_LEFT_BOTTOM -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id
                    leftMargin = DisplayUtils.scaleByDensity(9)
                    bottomMargin = DisplayUtils.scaleByDensity(2)
                }
            }
            MARK_TIP_YEAR_2021_RIGHT_BOTTOM -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = id
                    bottomToBottom = id
                    rightMargin = DisplayUtils.scaleByDensity(14)
                    bottomMargin = DisplayUtils.scaleByDensity(12)
                }
            }

            MARK_GROUP_20_2021 -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id
                    leftMargin = DisplayUtils.scaleByDensity(15)
                    topMargin = DisplayUtils.scaleByDensity(8)
                }
            }
            MARK_GROUP_20_HAPPY -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id
                    bottomToBottom = id
                    // With top and bottom both constrained, a vertical bias of 0.4 places the view
                    // 40 percent of the way down the free space instead of in the middle.
                    verticalBias = 0.4F
                    leftMargin = DisplayUtils.scaleByDensity(25)
                }
            }
            MARK_GROUP_20_LEMON_31 -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id
                    topToTop = id
                    verticalBias = 0.6F
                    leftMargin = DisplayUtils.scaleByDensity(27)


                }
            }
            MARK_GROUP_20_YEAR -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    bottomToBottom = id
                    bottomMargin = DisplayUtils.scaleByDensity(37)
                    leftMargin = DisplayUtils.scaleByDensity(43)
                }
            }
            MARK_GROUP_20_COW_13 -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    rightToRight = id
                    topToTop = id
                    topMargin = DisplayUtils.scaleByDensity(42)
                    // Left and right both constrained with a horizontal bias of 0.7 place the view
                    // 70 percent of the way across the free horizontal space.
                    horizontalBias = 0.7F
                }
            }
            MARK_GROUP_20_NEW -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {

                    topToTop = id
                    rightToRight = id
                    bottomToBottom = id
                    verticalBias = 0.3F
                    rightMargin = DisplayUtils.scaleByDensity(13)
                }
            }
            MARK_GROUP_20_LEMON_23 -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {

                    bottomToBottom = id
                    rightToRight = id
                    topToTop = id
                    rightMargin = DisplayUtils.scaleByDensity(38)


                }
            }
            MARK_GROUP_20_COW_33 -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {

                    bottomToBottom = id
                    rightToRight = id
                    bottomMargin = DisplayUtils.scaleByDensity(8)
                    // Adding leftToLeft alongside rightToRight makes horizontalBias take effect;
                    // with only one side constrained the bias would have no range to work in.
                    leftToLeft = id
                    horizontalBias = 0.9F
                }
            }
            // Like the other full-parent types, both sizes are 0 with all four edges constrained,
            // so the view covers the anchor.
            MARK_GROUP_21_BG -> {
                layoutParams = ConstraintLayout.LayoutParams(
                     0,
                     0
                ).apply {
                    leftToLeft = id
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id
                }
            }

            MARK_FULL_RED -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    leftToLeft = id
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id
                }
            }
            MARK_FULL_CHINESE_RED -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    leftToLeft = id
                    rightToRight = id
                    topToTop = id
                    bottomToBottom = id
                }
            }

            else -> {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = id
                    topToTop = id

                }
            }
        }
        return layoutParams
    }

    // Must be the first call that reads waterTipPicBean, because the lateinit field is assigned
    // here; the first build always uses the non-overlay mode.
    override fun initView() {
        waterTipPicBean = waterBean as WaterPicLogoBean
        detailUIForType(isOverlayVideo = false)
    }

    // Clicks are ignored entirely when disableClick is set; otherwise DragView's own click
    // handling runs first and then the logo editor opens for the same bean.
    override fun onClick() {
        if (!waterTipPicBean.disableClick) {
            super.onClick()
            val waterPicLogoEditor = WaterPicLogoEditor(context, waterBean)
            // Passes the inherited iEditPopListener so DragView receives the editor's results.
            waterPicLogoEditor.show2(iEditPopListener)
        }
    }

    // Returning false when supportMove is off means this view does not consume the touch, so
    // DragView's drag handling never runs and the event can go to views underneath.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (waterTipPicBean.supportMove) {
            return super.onTouchEvent(event)
        }
        return false
    }

    // Returns false for exactly the five types that fill the parent, the same five that use 0x0
    // params in getDefaultLocateImpl and call setMatchParent in detailUIForType; every other type
    // returns true. A new full-parent type must be added to this check as well.
    override fun overrideMeasure(): Boolean {
        if (waterTipPicBean.type == MARK_CLOUD_CARD || waterTipPicBean.type == MRAK_TIP_CHRISTMAS_BG || waterTipPicBean.type == MARK_GROUP_21_BG|| waterTipPicBean.type == MARK_FULL_RED || waterTipPicBean.type == MARK_FULL_CHINESE_RED) {
            return false
        }
        return true
    }
}
