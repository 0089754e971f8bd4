/*
 * Bottom sheet that shows a share card and lets the user save it or share it to the WEIXIN or
 * WEIXIN_CIRCLE platform. The card holds a picture with rounded top corners, the user's nickname
 * and signature, and a QR code fetched from the server. onCreateView inflates the layout, binds
 * the picture and text, then requests the QR code. The click listeners are attached only after the
 * QR image has loaded, so taps do nothing until then. Save and both share actions call
 * renderShareCard, which briefly paints the card's backgrounds, draws it into a bitmap and clears
 * them again. A failed or rejected QR request shows an error and dismisses the sheet.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.norsalor.camera.R
import com.norsalor.camera.f.ApiClient
import com.norsalor.camera.h.BitmapUtil
import com.norsalor.camera.h.DensityUtil
import com.norsalor.camera.h.PermissionHelper
import com.norsalor.camera.net.bean.BaseResponseBean
import app.settings.UserManager
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 分享底部弹窗. The defaults let the fragment manager recreate it after a restart, without the image.
 */
class SharePostBottomDialog(private val imageUrl: String = "", private val bottomPadding: Int = 0) : BaseFullBottomSheetFragment() {

    /**
     * 设置点击事件，800ms 内忽略重复点击
     */
    private fun setClickListeners(view: View) {
        val llSave = view.findViewById<LinearLayout>(R.id.ll_save)
        llSave.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - llSave.lastClickTime > 800L || llSave is Checkable) {
                llSave.lastClickTime = currentTimeMillis
                // The card is rendered afresh on each tap; context!! throws if the sheet is no
                // longer attached to a host.
                PermissionHelper.saveImage(context!!, renderShareCard(view))
            }
        }

        val llShareFriend = view.findViewById<LinearLayout>(R.id.ll_share_friend)
        llShareFriend.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - llShareFriend.lastClickTime > 800L || llShareFriend is Checkable) {
                llShareFriend.lastClickTime = currentTimeMillis
                shareBitmap(SHARE_MEDIA.WEIXIN, renderShareCard(view))
            }
        }

        val llSharePyq = view.findViewById<LinearLayout>(R.id.ll_share_pyq)
        llSharePyq.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - llSharePyq.lastClickTime > 800L || llSharePyq is Checkable) {
                llSharePyq.lastClickTime = currentTimeMillis
                shareBitmap(SHARE_MEDIA.WEIXIN_CIRCLE, renderShareCard(view))
            }
        }

        val tvDismiss = view.findViewById<TextView>(R.id.tv_dismiss)
        tvDismiss.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvDismiss.lastClickTime > 800L || tvDismiss is Checkable) {
                tvDismiss.lastClickTime = currentTimeMillis
                this@SharePostBottomDialog.dismiss()
            }
        }
    }

    /**
     * 渲染分享卡片
     */
    private fun renderShareCard(view: View): Bitmap {
        // The colour and drawable are applied only for the capture; the apply block below runs
        // after captureView has drawn fl_bg and sets both backgrounds back to transparent, so the
        // sheet on screen does not keep them.
        view.findViewById<FrameLayout>(R.id.fl_bg).background = ColorDrawable(resources.getColor(2131099876))
        view.findViewById<FrameLayout>(R.id.cv_bg).background =resources.getDrawable( 2131230871)
        return captureView(view.findViewById<FrameLayout>(R.id.fl_bg)).apply {
            view.findViewById<FrameLayout>(R.id.fl_bg).background = ColorDrawable(0)
            view.findViewById<FrameLayout>(R.id.cv_bg).setBackgroundColor(0)
        }
    }

    /**
     * 绑定内容
     */
    private fun bindShareContent(view: View) {
        // The radius is 40 dp converted to pixels, with no margin, and only the two top corners
        // are rounded.
        Glide.with(this).load(imageUrl).apply(
            RequestOptions.bitmapTransform(RoundedCornersTransformation(DensityUtil.dp2px(40), 0, RoundedCornersTransformation.CornerType.TOP)))
            .into(view.findViewById<ImageView>(R.id.iv_share_bg))
        view.findViewById<TextView>(R.id.tv_shop_name).text = UserManager.getNickname()
        view.findViewById<TextView>(R.id.tv_signature).text = UserManager.getSign()
    }

    /**
     * 加载二维码
     */
    private fun loadQrCode(view: View) {
        ApiClient.apiService().shareQrCode().enqueue(object : Callback<BaseResponseBean> {
            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                // The reply may arrive after the sheet was removed; without this guard the
                // context!! below would throw.
                if (!this@SharePostBottomDialog.isAdded) return
                ApiClient.showNetworkError(this@SharePostBottomDialog.context!!)
                this@SharePostBottomDialog.dismiss()
            }

            override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                if (!this@SharePostBottomDialog.isAdded) return
                response.body()?.also {
                    if (it.isSuccess) {
                        // data!! throws if a successful reply carries no data. The path entry's
                        // string is loaded as a Drawable, and only once it is ready are the QR
                        // image set and the buttons wired.
                        Glide.with(this@SharePostBottomDialog).load(it.data!!["path"].asString).into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                view.findViewById<ImageView>(R.id.iv_qr_code).setImageDrawable(resource)
                                setClickListeners(view)
                            }
                        })
                    } else {
                        PermissionHelper.showToast(this@SharePostBottomDialog.context!!, it.msg + "")
                        this@SharePostBottomDialog.dismiss()
                    }
                } ?: run {
                    ApiClient.showNetworkError(this@SharePostBottomDialog.context!!)
                    this@SharePostBottomDialog.dismiss()
                }
            }

        })
    }

    /**
     * 分享图片
     */
    private fun shareBitmap(media: SHARE_MEDIA, bitmap: Bitmap) {
        // The same bitmap backs both the shared image and, after BitmapUtil.scaleBitmap, its
        // thumbnail.
        val image = UMImage(activity, bitmap)
        image.setThumb(UMImage(activity, BitmapUtil.scaleBitmap(bitmap))) // 缩略图
        // Only a successful result shows a toast; start, cancel and error are just logged, and the
        // sheet stays open in every case.
        ShareAction(activity).setPlatform(media).withMedia(image).setCallback(object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA?) {
                Log.d("asdasasd", "分象开始" + platform.toString())
            }

            override fun onResult(platform: SHARE_MEDIA?) {
                Log.d("asdasasd", "分享结果" + platform.toString())
                PermissionHelper.showToast(this@SharePostBottomDialog.activity!!.baseContext, "分享成功")
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
                Log.d("asdasasd", "分享取消了")
            }

            override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                Log.d("asdasasd", "分享出错了" + throwable.toString())
            }
        }).share()
    }

    fun captureView(view: View): Bitmap {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height. ARGB_4444 takes 2 bytes per pixel, so a 1080 by 1600 card needs about 3.5 MB.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_4444)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Content binding and the QR request start as soon as the view is inflated, so their
        // callbacks may arrive before the view is shown or after it is gone.
        return inflater.inflate(2131492924, null).also {
            bindShareContent(it)
            loadQrCode(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Zero keeps the layout's own padding. Otherwise the bottom padding becomes bottomPadding
        // less 15 dp: 100 px less a 45 px dp2px(15) gives 55 px. Left, top and right padding are
        // set to zero.
        if (bottomPadding != 0) {
            view.setPadding(0, 0, 0, bottomPadding - DensityUtil.dp2px(15))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reports to BaseFullBottomSheetFragment that this sheet is not draggable.
     */
    override fun isDraggable() = false
}
