package com.norsalor.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norsalor.camera.album.BaseFullBottomSheetFragment
import com.norsalor.camera.net.bean.BuildPicInfoBean
import com.ralnevia.base.kotlin_ext.lastClickTime

/**
 * Shows the image without description and the text of one template, with a close button.
 */
// The null default lets the fragment manager recreate it after a restart; that copy shows no hint.
class BuildPicHintBottomSheet(buildPicInfoBean: BuildPicInfoBean? = null) : BaseFullBottomSheetFragment() {
    private val buildPicInfo = buildPicInfoBean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.layout_build_pic_hint, null)
        bindHintContent(contentView)
        return contentView
    }

    private fun bindHintContent(view: View) {
        // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
        // fragment is destroyed.
        Glide.with(this).load(buildPicInfo?.image_nodesc).into(view.findViewById<ImageView>(R.id.iv_hint))
        view.findViewById<TextView>(R.id.tv_hint).text = buildPicInfo?.desc
        val closeView = view.findViewById<ImageView>(R.id.iv_pop_close)
        // Ignore repeated clicks within 800 ms
        closeView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views bypass the 800 ms throttle.
            if (currentTimeMillis - closeView.lastClickTime > 800L || closeView is Checkable) {
                closeView.lastClickTime = currentTimeMillis
                this@BuildPicHintBottomSheet.dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getSheetType(): Int {
        return 4
    }
}
