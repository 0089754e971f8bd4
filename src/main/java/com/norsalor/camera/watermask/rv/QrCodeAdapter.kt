/*
 * Lists a fixed set of thirteen icons, each tagged with a numeric type. The entry whose type
 * matches the constructor argument starts out selected. Selection lives on the beans themselves:
 * convert reads isSelect to pick the background, and getSelectedPosition scans for it to turn it
 * back into a list index.
 */
package com.norsalor.camera.watermask.rv

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R

/**
 * position is matched against each bean's type, not used as an index. For example, 8 selects the
 * third entry.
 */
class QrCodeAdapter(position: Int) : BaseQuickAdapter<QrCodeBean, BaseViewHolder>(R.layout.item_water_qr_code) {

    init {
        // Types are listed out of numeric order (8, 9 and 10 come before 3), so list index and
        // type must not be confused.
        val list = ArrayList<QrCodeBean>()
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_1, 1))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_2, 2))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_8, 8))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_9, 9))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_10, 10))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_3, 3))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_4, 4))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_5, 5))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_6, 6))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_7, 7))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_11, 11))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_12, 12))
        list.add(QrCodeBean(false, R.drawable.icon_phone_nource_13, 13))

        // seletct
        for (qrCodeBean in list) {
            // Only the first match is flagged. A type with no entry leaves every bean unselected.
            if (qrCodeBean.type == position) {
                qrCodeBean.isSelect = true
                break
            }
        }
        // Selection is set before setList, so the first bind already shows it.
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: QrCodeBean) {
        Glide.with(context).load(item.img).into(holder.getView<ImageView>(R.id.ivIcon))

        if (item.isSelect) {
            holder.setBackgroundResource(R.id.content, R.drawable.shader_conne_12_theme_uniform)
        } else {
            holder.setBackgroundResource(R.id.content, R.drawable.shader_conne_12_translucent)
        }
    }

    /**
     * Returns the index of the first selected bean, or 0 when none is selected, so an unmatched
     * constructor type reads the same as selecting the first entry.
     */
    fun getSelectedPosition(): Int {
        for (i in data.indices) {
            if ((data[i] as QrCodeBean).isSelect) {
                return i
            }
        }
        return 0
    }

}
