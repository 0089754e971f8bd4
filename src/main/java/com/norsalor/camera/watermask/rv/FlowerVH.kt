/*
 * Binds one flower item into a list row, showing its image and a background that marks whether it
 * is selected; a click marks it selected, redraws that background and hands the item to the
 * listener.
 */
package com.norsalor.camera.watermask.rv

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norsalor.camera.R

class FlowerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var icon: ImageView = itemView.findViewById(R.id.iv_flower_content)

    fun bind(flowerItem: FlowerItem, iEditItemSelListener: EditItemSelListener) {
        icon.setImageResource(flowerItem.imgSource)

        icon.setBackgroundResource(
            if (flowerItem.isSel) {
                R.drawable.icon_3_10
            } else {
                R.drawable.icon_3_11
            }
        )

        //防快速点击效果
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val currentTime = System.currentTimeMillis()
                // A tap counts only if over 800 ms passed since the last counted tap on this view,
                // e.g. a tap at 1000 ms after one at 500 ms is dropped; Checkable rows skip the
                // check.
                if (currentTime - itemView.lastClickTime > 800 || itemView is Checkable) {
                    itemView.lastClickTime = currentTime
                    flowerItem.isSel = true

                    icon.setBackgroundResource(
                        if (flowerItem.isSel) {
                            R.drawable.icon_3_10
                        } else {
                            R.drawable.icon_3_11
                        }
                    )
                    iEditItemSelListener.selView(flowerItem)
                }
            }
        })
    }
}
