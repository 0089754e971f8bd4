/*
 * Shows a draggable QR code watermark whose frame, code size and offsets depend on a numbered
 * template type held in its bean. initView casts the bound bean, shows or hides the avatar logo
 * depending on whether an image path is set, and then calls changeView. changeView loads the
 * generated code into the image view, then sizes the frame, the code and the logo for the bean's
 * type. The code bitmap is rebuilt from the bean's content on each read of qRBitmap, with a tint
 * for some types. Tapping the view runs the inherited click handling and then opens an editor for
 * the same bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterQrCodeBean

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import app.util.BitmapUtils
import app.util.DisplayUtils
import app.watermask.edit.QrCodeEditor

/**
 * Passes the context and bean unchanged to DragView and overrides its hooks for layout id, default
 * position, view setup, mode switching and clicks.
 */
class WmQrCodeDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {

    /**
     * Typed view of waterBean, assigned only in initView. changeView and qRBitmap both read it, so
     * calling either before initView has run throws UninitializedPropertyAccessException.
     */
    lateinit var currBean: WaterQrCodeBean

    /**
     * Loads the QR image first. Each known type then sets the frame size, the square code size,
     * the code's top offset and the frame background. The logo geometry is derived from the chosen
     * code size, so it must come after the when block.
     */
    private fun changeView() {
        // Reads qRBitmap once, which builds a new code from the current content. If content is
        // null or empty, the model passed to Glide is null and the only drawable set on this
        // request is the placeholder.
        Glide.with(this).load(qRBitmap)
            .placeholder(R.drawable.qr_code_not_set).into(findViewById<ImageView>(R.id.img))
        // Holds the value applied as the code's topMargin in each branch and reused in the logo's
        // topMargin below. It stays 0 for unknown types.
        var leftMargin = 0
        // Side length of the square code. Every branch assigns it, so the logo math after the when
        // always has a value.
        var qrWidth: Int
        // Each template type has its own frame size, QR code size and QR code top offset
        when (currBean.type) {
            // Type 1 uses a square frame of scaleByDensity(70) holding a scaleByDensity(58) code
            // that sits scaleByDensity(6) below the frame's top.
            1 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(70)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(70)
                qrWidth = DisplayUtils.scaleByDensity(58)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(6)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                // The background is looked up by raw resource id through the application context
                // rather than this view's context. Each type points to its own id.
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231221)
            }
            // Type 2 is the narrowest frame, 59 wide by 80 tall before scaling, with a 48 code.
            2 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(59)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(48)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(5)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231222)
            }
            3 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(80)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(58)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(11)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231223)
            }
            4 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(80)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(52)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(14)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231224)
            }
            5 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(86)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(47)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(20)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231225)
            }
            6 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(64)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(44)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(10)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231226)
            }
            // Type 7 is also tinted in qRBitmap, and its code starts 29 down in a 70 by 80 frame.
            7 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(70)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(42)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(29)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231227)
            }
            // Type 8 has the smallest code, 36, and the largest top offset, 37.
            8 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(71)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(79)
                qrWidth = DisplayUtils.scaleByDensity(36)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(37)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231228)
            }
            9 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(74)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(70)
                qrWidth = DisplayUtils.scaleByDensity(54)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(6)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231229)
            }
            10 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(71)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(64)
                qrWidth = DisplayUtils.scaleByDensity(43)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(13)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231217)
            }
            11 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(81)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(79)
                qrWidth = DisplayUtils.scaleByDensity(51)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(22)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231218)
            }
            // Type 12 shares its code size and offset with type 11 but uses a 71 by 80 frame
            // instead of 81 by 79.
            12 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(71)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(51)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(22)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231219)
            }
            13 -> {
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.width = DisplayUtils.scaleByDensity(66)
                findViewById<FrameLayout>(R.id.fl_bg).layoutParams.height = DisplayUtils.scaleByDensity(80)
                qrWidth = DisplayUtils.scaleByDensity(45)
                findViewById<ImageView>(R.id.img).layoutParams.width = qrWidth
                findViewById<ImageView>(R.id.img).layoutParams.height = qrWidth
                leftMargin = DisplayUtils.scaleByDensity(20)
                (findViewById<ImageView>(R.id.img).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin
                findViewById<FrameLayout>(R.id.fl_bg).background = App.appContext.getDrawable(2131231220)
            }
            else -> {
                // Any type outside 1..13 leaves the frame and code layout params and the frame
                // background as they already were. Only the logo is zeroed below, because qrWidth
                // is 0.
                leftMargin = 0
                qrWidth = 0
            }
        }

        // The logo is a quarter of the QR code and sits in its center
        findViewById<ImageView>(R.id.img_logo).layoutParams.width = qrWidth / 4
        // For example, a qrWidth of 150 px gives a 37 px logo side, since integer division drops
        // the remainder.
        findViewById<ImageView>(R.id.img_logo).layoutParams.height = qrWidth / 4
        // Padding is a tenth of the logo side, again truncated: 37 / 10 = 3 px on every side. The
        // next line's top margin is leftMargin + qrWidth / 2 - logo / 2. With leftMargin 20 and
        // qrWidth 150 that is 20 + 75 - 18 = 77, which puts the logo's middle at about the code's
        // middle (95).
        findViewById<ImageView>(R.id.img_logo).setPadding(qrWidth / 4 / 10, qrWidth / 4 / 10, qrWidth / 4 / 10, qrWidth / 4 / 10)
        (findViewById<ImageView>(R.id.img_logo).layoutParams as ViewGroup.MarginLayoutParams).topMargin = leftMargin + qrWidth / 2 - qrWidth / 4 / 2
    }

    /**
     * Recomputed on every read: each access generates a fresh bitmap from currBean.content.
     * changeView reads it once per update.
     */
    private val qRBitmap: Bitmap?
        get() {
            val content = currBean.content
            // Null or empty content returns null before any encoding, so createQrCode is never
            // called for it.
            if (content == null || content.isEmpty()) return null
            // Some templates use a tinted QR code
            return when (currBean.type) {
                // Types 3, 6 and 7 pass a third color argument parsed from a literal hex string.
                // All other types, including unknown ones, use the two-argument call. The 300 is
                // the same for every type.
                3 -> BitmapUtils.createQrCode(content, 300, Color.parseColor("#FF699B"))
                6 -> BitmapUtils.createQrCode(content, 300, Color.parseColor("#F66E6C"))
                7 -> BitmapUtils.createQrCode(content, 300, Color.parseColor("#FE8986"))
                else -> BitmapUtils.createQrCode(content, 300)
            }

        }

    /**
     * Delegates to getCenterLocate with the same layer level. Placement does not vary by template
     * type.
     */
    override fun getDefaultLocateImpl(layerLevel: Int): ConstraintLayout.LayoutParams {
        return getCenterLocate(layerLevel)
    }

    /**
     * The layout behind this id must contain img, fl_bg and img_logo. Their findViewById results
     * are used without null checks, so a missing view fails at the first layoutParams access.
     */
    override fun getLayoutId(): Int {
        return 2131493195
    }

    /**
     * The cast throws ClassCastException for any bean that is not a WaterQrCodeBean. currBean has
     * to be set here before changeView runs at the end.
     */
    override fun initView() {
        currBean = waterBean as WaterQrCodeBean
        // isNullOrEmpty treats a missing path and an empty one alike. In that case the logo is
        // hidden, but changeView still sizes it.
        if (currBean.headImgPath.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.img_logo).visibility = GONE
        } else {
            findViewById<ImageView>(R.id.img_logo).visibility = VISIBLE
            // The avatar is loaded with all four corners rounded by scaleByDensity(2) and a
            // transformation margin of 0.
            Glide.with(this).load(currBean.headImgPath).apply(
                RequestOptions.bitmapTransform(
                    RoundedCornersTransformation(
                        DisplayUtils.scaleByDensity(
                            2
                        ),
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
            ).into(findViewById<ImageView>(R.id.img_logo))
        }
        // Runs after currBean is assigned, because changeView reads currBean.type and content.
        changeView()
    }

    /**
     * Switching between edit and display mode has no effect on this view.
     */
    override fun checkoutMode(editMode: Boolean) {}
    /**
     * Runs the inherited click handling first, then opens the editor.
     */
    override fun onClick() {
        super.onClick()
        // The editor receives waterBean, the same object currBean refers to, together with
        // iEditPopListener.
        QrCodeEditor(context, waterBean).show2(iEditPopListener)
    }
}
