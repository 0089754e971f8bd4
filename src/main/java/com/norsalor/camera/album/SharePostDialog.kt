/*
 * Shows a full-screen share poster built from the given image URLs, the user's nickname and
 * signature, and a QR code fetched from the server. onCreate starts the QR request and then fills
 * in the images and text. The save, share and dismiss buttons get their click listeners only after
 * the QR image has been drawn. Save and timeline share both use getImage, which draws the poster
 * container into a bitmap with temporary backgrounds and then clears them.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.AppConfigStore
import app.settings.UserManager
import app.util.CommonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.view.NiceImageView
import com.lxj.xpopup.impl.FullScreenPopupView
import com.umeng.socialize.bean.SHARE_MEDIA

class SharePostDialog(context: Context, private val imageUrls: List<String>) :
    FullScreenPopupView(context) {

    /**
     * One placeholder drawable is shared by every Glide load in this dialog.
     */
    private val placeholder = ColorDrawable(Color.parseColor("#E7E7E7"))

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share_post
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks up each view once and keeps it in a lazily created map. A null lookup result is stored
     * as null, so the next call searches again.
     */
    private fun getCachedView(viewId: Int): View? {
        if(null == viewCache) viewCache = hashMapOf()
        if(viewCache?.get(viewId) == null) {
            viewCache?.put(viewId, findViewById(viewId))
        }
        return viewCache?.get(viewId)
    }

    override fun onCreate() {
        super.onCreate()
        loadQrCode()
        refreshShareContent()

    }

    /**
     * 刷新分享内容
     */
    private fun refreshShareContent() {
        // With one to three URLs, only the first image fills the single background view. With four
        // or more, the first four go into the grid and the rest are ignored; for example, six URLs
        // fill img0 to img3 with URLs 0 to 3. An empty list throws on imageUrls[0].
        val imageCount = imageUrls.size
        if (imageCount < 4) {
            Glide.with(context).load(imageUrls[0]).placeholder(placeholder).into(getCachedView(R.id.iv_share_bg) as NiceImageView)
        } else {
            (getCachedView(R.id.iv_share_bg) as NiceImageView).visibility = View.INVISIBLE
            (getCachedView(R.id.grid_layout) as GridLayout).visibility = View.VISIBLE
            Glide.with(context).load(imageUrls[0])
                .placeholder(placeholder).into(getCachedView(R.id.img0) as NiceImageView)
            Glide.with(context).load(imageUrls[1])
                .placeholder(placeholder).into(getCachedView(R.id.img1) as NiceImageView)
            Glide.with(context).load(imageUrls[2])
                .placeholder(placeholder).into(getCachedView(R.id.img2) as ImageView)
            Glide.with(context).load(imageUrls[3])
                .placeholder(placeholder).into(getCachedView(R.id.img3) as ImageView)
        }
        (getCachedView(R.id.tv_shop_name) as TextView).text =
            UserManager.getNickname()
        (getCachedView(R.id.tv_signature) as TextView).text =
            UserManager.getSign()
        // When the examining flag is set, the timeline entry is hidden. bindClickListeners still
        // gives it a listener, but the view cannot be tapped while it is gone.
        if (AppConfigStore.getConfigDetail().setting.examining) {
            (getCachedView(R.id.ll_share_pyq) as LinearLayout).visibility = View.GONE
        }
    }


    private fun loadQrCode(){
        // The request is asynchronous. Until it succeeds, no button has a listener, so taps on
        // save, share or close do nothing.
        ApiManager.apiService.getQrCode().enqueue(object : ResultCallback<BaseResponseBean> {
            override fun onError(msg: String, isError: Boolean) {
                CommonUtils.logMessage(msg)
                // On failure the message is logged and the dialog closes itself, because a poster
                // without its QR code is never offered for saving or sharing.
                dismiss()
            }

            override fun onSuccess(body: BaseResponseBean) {
                // The image address is read from the "path" entry of the response data. If data is
                // null, the !! makes this throw inside the callback.
                Glide.with(context)
                    .load(body.data!!["path"].asString)
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            (getCachedView(R.id.iv_qr_code) as ImageView).setImageDrawable(resource)
                            // Listeners are bound only once the QR drawable is on screen, so any
                            // bitmap produced by getImage already contains the code.
                            bindClickListeners()
                        }
                    })
            }
        })

    }

    /**
     * View -> Bitmap
     */
    private fun viewToBitmap(view: View): Bitmap {
        // The bitmap takes the view's current laid-out size. Bitmap.createBitmap throws if either
        // size is zero, so the view must already be measured.
        val bitmap = Bitmap.createBitmap(
            view.width,
            view.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Drawing onto the canvas renders the view and all its children into the bitmap off
        // screen.
        view.draw(canvas)
        return bitmap
    }

    /**
     * 绑定防重复点击事件
     */
    private fun bindClickListeners() {
        (getCachedView(R.id.ll_save) as LinearLayout).setOnClickListener(SaveClickListener(
            getCachedView(R.id.ll_save) as LinearLayout,
            800,
            this
        ))
        (getCachedView(R.id.ll_share_friend) as LinearLayout).setOnClickListener(
            ShareFriendClickListener(
                getCachedView(R.id.ll_share_friend) as LinearLayout,
                800,
                this
            )
        )
        (getCachedView(R.id.ll_share_pyq) as LinearLayout).setOnClickListener(
            ShareTimelineClickListener(
                getCachedView(R.id.ll_share_pyq) as LinearLayout,
                800,
                this
            )
        )
        (getCachedView(R.id.tv_dismiss) as TextView).setOnClickListener(DismissClickListener(
            getCachedView(R.id.tv_dismiss) as TextView,
            800,
                this
            )
        )
    }

    /**
     * All four listeners use the same debounce. With an interval of 800 and a last accepted click
     * at 1000, a click at 1700 gives 700, which is not above 800, so it is ignored and the
     * timestamp stays at 1000. A click at 1900 gives 900 and is accepted.
     */
    private class SaveClickListener(
        private val clickedView: View,
        private val intervalMillis: Long,
        private val dialog: SharePostDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            // 间隔内的重复点击忽略（Checkable 视图除外）
            if(currentClickTime - clickedView.lastClickTime <= intervalMillis && clickedView !is Checkable) return
            clickedView.lastClickTime = currentClickTime
            CommonUtils.saveBitmapAndNotify(dialog.context!!, dialog.getImage())
        }
    }

    private class ShareFriendClickListener(
        private val clickedView: View,
        private val intervalMillis: Long,
        private val dialog: SharePostDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            // 间隔内的重复点击忽略（Checkable 视图除外）
            if(currentClickTime - clickedView.lastClickTime <= intervalMillis && clickedView !is Checkable) return
            clickedView.lastClickTime = currentClickTime
            // This call gets only the context, not the poster bitmap.
            CommonUtils.shareMiniProgramStore(dialog.context)
        }
    }

    private class ShareTimelineClickListener(
        private val clickedView: View,
        private val intervalMillis: Long,
        private val dialog: SharePostDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            // 间隔内的重复点击忽略（Checkable 视图除外）
            if(currentClickTime - clickedView.lastClickTime <= intervalMillis && clickedView !is Checkable) return
            clickedView.lastClickTime = currentClickTime
            // Takes a fresh snapshot on every accepted click and passes it to the WeChat timeline
            // share.
            CommonUtils.shareImageToWeChat(SHARE_MEDIA.WEIXIN_CIRCLE, dialog.getImage())
        }
    }

    private class DismissClickListener(
        private val clickedView: View,
        private val intervalMillis: Long,
        private val dialog: SharePostDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            // 间隔内的重复点击忽略（Checkable 视图除外）
            if(currentClickTime - clickedView.lastClickTime <= intervalMillis && clickedView !is Checkable) return
            clickedView.lastClickTime = currentClickTime
            dialog.dismiss()
        }
    }

    /**
     * Sets a black backdrop on fl_bg and the share background on cv_bg before drawing, so the
     * bitmap has these backgrounds. Both are then set to transparent, so the dialog on screen
     * looks unchanged. The order matters: clearing them before drawing would leave the snapshot
     * without those backgrounds.
     */
    private fun getImage(): Bitmap {
        (getCachedView(R.id.fl_bg) as FrameLayout).background = ColorDrawable(
            App.appContext.resources.getColor(
                R.color.black))
        (getCachedView(R.id.cv_bg) as FrameLayout).background =
            App.appContext.resources.getDrawable(R.drawable.share_dialog_bg)
        val bitmap: Bitmap = viewToBitmap(getCachedView(R.id.fl_bg) as FrameLayout)
        (getCachedView(R.id.fl_bg) as FrameLayout).background = ColorDrawable(0x00000000)
        (getCachedView(R.id.cv_bg) as FrameLayout).setBackgroundColor(0x00000000)
        return bitmap
    }

}
