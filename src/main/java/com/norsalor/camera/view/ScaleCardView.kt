/*
 * CardView subclass that adds nothing of its own; its constructor passes optional attributes and
 * style on to CardView.
 */
package com.norsalor.camera.view

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class ScaleCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : CardView(context, attrs, defStyleAttr) {


}
