/*
 * Popup that shows a shop share card with avatar, nickname, an optional contact code and a QR code
 * fetched from the server. createRootView inflates the layout, starts the QR request and fills in
 * the shop info. Buttons are bound from the Glide callback. They save the QR bitmap, save a
 * capture of the card, share the card to the WEIXIN or WEIXIN_CIRCLE target, or dismiss. qrBitmap
 * holds the loaded image and is cleared on dismissal.
 */
package app.share

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.net.api.ApiManager
import app.radio.switchmapall.BasePopup
import app.settings.UserManager
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.view.CircleImageView
import com.umeng.socialize.bean.SHARE_MEDIA
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Share popup for the shop card. Nothing on it responds to clicks until the QR code has loaded or failed to load; a
 * failed request or failed response dismisses it.
 */
class ShareDialog(
    private val context: AppCompatActivity,
) : BasePopup() {

    /**
     * Set only from the Glide callback; it is null until the QR image loads, after a failed load,
     * or after dismissal, and saving the QR code then logs a message instead.
     */
    private var qrBitmap: Bitmap? = null

    override fun createRootView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_share, null)
        loadQrCode(view)
        fillShopInfo(view)
        return view
    }

    override fun onPopupDismissed() {
        super.onPopupDismissed()
        // Dropping the reference lets the bitmap be reclaimed once the popup is gone.
        qrBitmap = null
    }

    private fun bindClickListeners(view: View) {
        // Each click is ignored when it follows the previous one on the same view within 800 ms
        val saveQrCode = view.findViewById<LinearLayout>(R.id.ll_save_qr_code)
        saveQrCode.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Example: a click at 1400 ms after one at 1000 ms is dropped (400 ≤ 800); one at 1900
            // passes and stores 1900. A Checkable view skips the time check.
            if (currentTimeMillis - saveQrCode.lastClickTime > 800L || saveQrCode is Checkable) {
                saveQrCode.lastClickTime = currentTimeMillis
                val bitmap = qrBitmap
                if (bitmap != null) {
                    CommonUtils.saveBitmapAndNotify(context, bitmap)
                } else {
                    CommonUtils.logMessage("二维码为空，无法保存")
                }
            }
        }

        val save = view.findViewById<LinearLayout>(R.id.ll_save)
        save.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - save.lastClickTime > 800L || save is Checkable) {
                save.lastClickTime = currentTimeMillis
                // Passing false swaps in the bg_coupon_card background just for this capture.
                val card = captureCard(view, false)
                CommonUtils.saveBitmapAndNotify(context, card)
            }
        }

        val shareFriend = view.findViewById<LinearLayout>(R.id.ll_share_friend)
        shareFriend.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - shareFriend.lastClickTime > 800L || shareFriend is Checkable) {
                shareFriend.lastClickTime = currentTimeMillis
                // The default isPublish=true captures the card with its current background.
                val card = captureCard(view)
                CommonUtils.shareImageToWeChat(SHARE_MEDIA.WEIXIN, card)
            }
        }

        val sharePyq = view.findViewById<LinearLayout>(R.id.ll_share_pyq)
        sharePyq.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - sharePyq.lastClickTime > 800L || sharePyq is Checkable) {
                sharePyq.lastClickTime = currentTimeMillis
                val card = captureCard(view)
                CommonUtils.shareImageToWeChat(SHARE_MEDIA.WEIXIN_CIRCLE, card)
            }
        }

        val dismiss = view.findViewById<TextView>(R.id.tv_dismiss)
        dismiss.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - dismiss.lastClickTime > 800L || dismiss is Checkable) {
                dismiss.lastClickTime = currentTimeMillis
                dismissPopup()
            }
        }
    }

    /**
     * 创建一个 Bitmap
     * @param view 需要绘制的 View，layout 必须与现实的一致
     */
    private fun createBitmap(view: View): Bitmap {
        // The view must already be laid out: its current width and height size the bitmap, and
        // Bitmap.createBitmap rejects a zero size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * 传入当前的界面，返回一个预览界面的截图
     */
    private fun captureCard(
        view: View,
        isPublish: Boolean = true
    ): Bitmap {
        // The background is swapped before drawing and set to bg_coupon_card2 afterwards, so only
        // the saved image shows bg_coupon_card.
        if (isPublish.not()) {
            view.findViewById<LinearLayout>(R.id.ll_share_card)
                .background = context.getDrawable(R.drawable.bg_coupon_card)
        }
        val bitmap = createBitmap(view.findViewById(R.id.ll_share_card))
        if (isPublish.not()) {
            view.findViewById<LinearLayout>(R.id.ll_share_card)
                .background = context.getDrawable(R.drawable.bg_coupon_card2)
        }
        return bitmap
    }

    /**
     * 加载二维码
     */
    private fun loadQrCode(view: View) {
        // enqueue runs the request asynchronously; on Android, Retrofit delivers these callbacks
        // on the main thread, so views are touched directly.
        ApiManager.apiService.getQrCode().enqueue(object : Callback<BaseResponseBean> {
            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
            if (context != null) {
                ApiManager.hideLoading()
                dismissPopup()
            }
        }

            override fun onResponse(
                call: Call<BaseResponseBean>,
                response: Response<BaseResponseBean>
            ) {
                val bean = response.body()
                if (bean == null) {
                    if (context != null) {
                        ApiManager.hideLoading()
                        dismissPopup()
                    }
                } else {
                    if (bean.isSuccess) {
                        // Stops before the image load once the activity is destroyed, since
                        // Glide.with rejects a destroyed activity.
                        if (context.isDestroyed) return
                        // Expects data to hold a path entry with the image address; a null data
                        // throws through the !! operator.
                        Glide.with(context).asBitmap().load(bean.data!!["path"].getAsString()).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // Kept for the save-QR button, which writes this same bitmap.
                                qrBitmap = resource
                                view.findViewById<ImageView>(R.id.iv_qr_code)
                                    .setImageBitmap(resource)
                                // Listeners, including dismiss, are bound only once the image
                                // loads or fails, so every button stays inert until then.
                                bindClickListeners(view)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // On failure qrBitmap stays null, so the card buttons still work
                                // but saving the QR code only logs.
                                bindClickListeners(view)
                            }
                        })
                    } else {
                        if (context != null) {
                            CommonUtils.logMessage(bean.msg + "")
                            dismissPopup()
                        }
                    }
                }
            }

        })
    }

    /**
     * 填充门店信息
     **/
    private fun fillShopInfo(view: View) {
        // Avatar, nickname and contact code are read from UserManager once, when the view is
        // created.
        val requestManager = Glide.with(context)
        requestManager.load(UserManager.getAvatar()).into(view.findViewById<CircleImageView>(R.id.iv_head))
        view.findViewById<TextView>(R.id.tv_shop_name).text =
            UserManager.getNickname()
        // Without a contact code the row becomes INVISIBLE, keeping its space in the captured
        // card.
        if (UserManager.getWechat().isNullOrEmpty()) {
            view.findViewById<LinearLayout>(R.id.ll_we_chat).visibility = View.INVISIBLE
        } else {
            view.findViewById<TextView>(R.id.tv_we_chat_code).text =
                UserManager.getWechat()
        }
    }
}
