/*
 * Builds poster views for watermarks and places them in a PosterLayout. createPosterView looks up
 * a view class in viewTypes by the watermark id and builds it by reflection from a Context and the
 * bean that WatermarkRegistry creates. When there is no class, or construction fails, it returns
 * PosterNotSupportView instead. addPoster and addWaterGroup add each view at the default location
 * the view gives for the layout's id.
 */
package app.poster

import android.content.Context
import android.util.SparseArray
import app.asset.WatermarkRegistry
import com.norsalor.camera.database.Water
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.poster.BasePosterView
import com.norsalor.camera.poster.ImagePV
import com.norsalor.camera.poster.PosterLayout
import com.norsalor.camera.poster.PosterNotSupportView
import com.norsalor.camera.watermask.bean.BaseWaterBean

/**
 * 海报视图工厂类
 */
class PosterFactory {
    companion object {
        // 类型ID -> 视图类 映射表（懒加载初始化）
        val viewTypes: SparseArray<Class<out BasePosterView>> by lazy {
            SparseArray<Class<out BasePosterView>>().apply {
                put(3, ImagePV::class.java)
            }
        }

        /**
         * 创建海报视图
         */
        fun createPosterView(
            water: Water,
            context: Context
        ): BasePosterView {
            // The id is narrowed to Int for the lookup, and only id 3 has a class. Every other id
            // gets PosterNotSupportView.
            val clazz = viewTypes.get(water.id.toInt())

            return if (clazz != null) {
                try {
                    // The class needs a (Context, BaseWaterBean) constructor. If that constructor
                    // is missing, or if building the view or the bean throws, the error is printed
                    // and the unsupported view is returned.
                    clazz.getConstructor(
                        Context::class.java,
                        BaseWaterBean::class.java
                    ).newInstance(context, WatermarkRegistry.createBean(water))
                } catch (e: Exception) {
                    e.printStackTrace()
                    PosterNotSupportView(context)
                }
            } else {
                PosterNotSupportView(context)
            }
        }

        /**
         * 添加海报到布局
         * 按布局 id 获取默认位置
         */
        fun addPoster(
            posterLayout: PosterLayout,
            water: Water,
            context: Context,
            inFocus: Boolean = true
        ) {
            val pv = createPosterView(water, context)
            posterLayout.addView(pv, pv.getDefaultLocate(posterLayout.id))
            // Focus is posted so that it runs on a later pass of the layout's message queue, after
            // addView has returned.
            if (inFocus) posterLayout.post { pv.setFocus(true) }
        }

        fun addPosterView(
            posterLayout: PosterLayout,
            pv: BasePosterView
        ) {
            posterLayout.addView(pv, pv.getDefaultLocate(posterLayout.id))
        }

        /**
         * 添加水印组中的所有水印到布局
         * rate 用于缩放水印的 margins
         */
        fun addWaterGroup(
            posterLayout: PosterLayout,
            waterGroup: WaterGroup,
            context: Context,
            rate: Float
        ) {
            val waterList = waterGroup.waters
            // An empty group returns before the clear, so the views already in the layout stay.
            if (waterList.isEmpty()) return

            // 清空布局中已有的视图
            posterLayout.removeAllViews()
            for (i in waterList.indices) {
                val water = waterList[i]
                // Scaling writes back into the watermark's own margins array, so repeated calls
                // compound. With rate 0.5, a margin of 30 becomes 15 and then 7, because toInt
                // truncates.
                if (rate != 1f) {
                    // 将水印的 margins 按 rate 缩放
                    water.margins?.let { margins ->
                        for (i in margins.indices) {
                            margins[i] = (margins[i] * rate).toInt()
                        }
                    }
                }
                // Only poster watermarks are added, and they are added without focus; the rest
                // still have their margins scaled.
                if (water.isPoster) {
                    addPoster(posterLayout, water, context, false)
                }
            }
        }
    }
}
