/*
 * Stands in for a poster that isn't supported. It is built with a BaseWaterBean of (-1L, -1L),
 * supplies its own layout id and wrap-content params whatever the index, and only logs when asked
 * to duplicate.
 */
package com.norsalor.camera.poster

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean

/**
 *功能：用于标记不支持的海报
 */
class PosterNotSupportView(context: Context) : BasePosterView(
    context, null, 0, 0, BaseWaterBean(
        -1L, -1L
    )
) {

    override fun duplicate() {
        CommonUtils.logMessage("不可拷贝");
    }

    override fun getContentLayoutId(): Int {
        return R.layout.poster_not_support_layout
    }

    override fun getDefaultLocateImpl(index: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    }
}
