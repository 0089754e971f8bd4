/*
 * Shows a bottom sheet with a hint image and description taken from a BuildPicInfoBean, plus a
 * close icon. onCreateView inflates the layout and hands it to bindViews, which loads the image
 * with Glide, sets the text and wires the close icon. The close icon goes through
 * DebounceClickListener, so rapid repeated taps dismiss the sheet only once.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norsalor.camera.R
import com.norsalor.camera.album.BaseFullBottomSheetFragment
import com.norsalor.camera.net.bean.BuildPicInfoBean

class BuildPicHintBottomSheet(
    // Null only in a copy that the fragment manager recreates after a restart; that copy shows no hint.
    private val buildPicInfoBean: BuildPicInfoBean? = null
) : BaseFullBottomSheetFragment() {

    override fun getDefaultState(): Int = 4

    private fun bindViews(view: View) {
        Glide.with(this)
            .load(buildPicInfoBean?.image_nodesc)
            .into(view.findViewById<ImageView>(R.id.iv_hint))


        val tvShowzxing = view.findViewById<TextView>(R.id.tv_hint)
        tvShowzxing.text = buildPicInfoBean?.desc

        val ivZxingClose = view.findViewById<ImageView>(R.id.iv_pop_close)
        // A tap on the close icon within 800 ms of the last accepted tap on it is ignored, so
        // dismiss() is not called twice from a double tap.
        ivZxingClose.setOnClickListener(DebounceClickListener(ivZxingClose, 800L) {
            dismiss()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_build_pic_hint, null)
        bindViews(view)
        return view
    }

    class DebounceClickListener(
        private val target: View,
        private val interval: Long,
        private val click: (t: View) -> Unit
    ) : View.OnClickListener {
        /**
         * Compares the current time with the target's lastClickTime and runs the callback only
         * when the gap exceeds the interval; e.g. last accepted tap at 1000 ms, interval 800: a
         * tap at 1500 ms (gap 500) is dropped, a tap at 1900 ms (gap 900) runs and records 1900.
         * Checkable targets always pass.
         */
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // 大于防抖设置的间隔，或者 View 继承于 Checkable，则更新时间并按钮
            if (currentTime - target.lastClickTime > interval || target is Checkable) {
                // The time is recorded only for accepted taps, so a dropped tap does not push back
                // the next allowed one.
                target.lastClickTime = currentTime
                click?.invoke(target as View)
            }
        }
    }
    private val viewCache: HashMap<Any, Any>? = null

    /**
     * 清除View缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
