/*
 * ImageView with helpers that change its size and top margin through its current layout params,
 * which must already exist.
 */
package com.norsalor.camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

class ScaleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : ImageView(context, attrs, defStyleAttr) {

    fun setSize(width: Int, height: Int) {
        this.layoutParams.apply {
            this.width = width
            this.height = height
        }
    }

    /**
     * Requires margin-style layout params. It keeps the other three margins and reassigns the
     * params so that the change is laid out.
     */
    fun setMarginTop(marginTop: Int) {
        (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
            this.setMargins(leftMargin, marginTop, rightMargin, bottomMargin)
        }.let {
            this.layoutParams = it
        }
    }

}
