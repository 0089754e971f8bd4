/*
 * Keeps the camera's filter list and turns the selected entry into a GL filter. loadFilters builds
 * nine default beans and orders them by the config's filters_sort, or by a built-in order. It then
 * applies the saved intensities and selection. The select and intensity setters change entries in
 * place and store the whole list as JSON.
 */
package app.settings

import app.filter.BaseGlFilter
import app.filter.BlurSaturationFilter
import app.filter.ClassicFilter
import app.filter.ColorBalanceFilter
import app.filter.ColorGradeFilter
import app.filter.ContrastBoostFilter
import app.filter.LevelSmoothFilter
import app.filter.OriginalFilter
import app.filter.WhiteBalanceFilter
import app.filter.WhiteBalanceFilter2
import com.norsalor.camera.R
import com.norsalor.camera.sp.FilterBean
import com.norsalor.camera.sp.FilterBeanWrap
import com.google.gson.Gson

object FilterStore : BasePrefs() {

    /**
     * Indexes into this list are positions in display order, not filter ids.
     */
    var filters = mutableListOf<FilterBean>()

    /**
     * Called after selection and intensity changes: stores the list, which loadFilters reads back.
     */
    fun onFiltersChanged() {
        putString("sp_key_save_filter", Gson().toJson(FilterBeanWrap(ArrayList(filters))))
    }

    /**
     * Order values outside 0..8 are dropped, and a repeated value puts the same bean in the list
     * twice. If fewer than two entries remain, marking the second one throws. With the default
     * order the second entry is id 8, and a saved list then overrides it by matching ids.
     */
    fun loadFilters() {
        // 默认滤镜列表
        val all = createDefaultFilters()

        // 获取配置的排序
        val order = getFilterOrder()

        // 按照 order 重排 all 列表，越界的下标跳过
        filters = order.mapNotNull { idx ->
            all.getOrNull(idx)
        }.toMutableList()

        // 默认选中排序后的第二个滤镜
        filters[1].isSelect = true
        // A stored list brings back each filter's intensity and the selection.
        Gson().fromJson(getString("sp_key_save_filter", ""), FilterBeanWrap::class.java)?.list?.let { saved ->
            filters.forEach { f -> saved.find { it.id == f.id }?.let { f.intensity = it.intensity; f.isSelect = it.isSelect } }
        }
    }

    fun createDefaultFilters(): ArrayList<FilterBean> {
        return arrayListOf(
            FilterBean(0, "原图", R.drawable.filter_original),
            FilterBean(1, "自然", R.drawable.filter_natural, des = "还原商品真实色彩"),
            FilterBean(2, "精致", R.drawable.filter_ezt, des = "体现商品的细节质感"),
            FilterBean(3, "奶油", R.drawable.filter_nxsaqt, des = "适合拍摄浅色商品或模特图"),
            FilterBean(4, "清透", R.drawable.filter_qt, des = "调节室内暗黄光线，偏冷色调"),
            FilterBean(5, "色彩", R.drawable.filter_srzz, des = "体现商品的鲜亮色彩"),
            FilterBean(
                6,
                "焦糖",
                R.drawable.filter_jt,
                des = "体现深色系秋冬服饰的温暖质感"
            ),
            FilterBean(
                7,
                "璀璨",
                R.drawable.filter_line_jeans_flowers,
                des = "体现钻饰、真皮等光泽质感"
            ),
            FilterBean(
                8,
                "明亮",
                R.drawable.filter_l_grey1,
                des = "平衡暖光灯昏黄色调，提升画面亮度"
            ),
        )
    }

    // 获取配置的排序，未配置时使用默认排序
    fun getFilterOrder(): List<Int> {
        val sort = AppConfigStore.getConfigDetail().template_setting?.filters_sort

        // A configured list, even an empty one, replaces the built-in order.
        sort?.let { return it }

        return listOf(0, 8, 1, 2, 3, 4, 5, 6, 7)
    }

    /**
     * An out-of-range index throws only after every entry has been deselected.
     */
    fun selectFilter(index: Int): FilterBean {
        filters.forEach { it.isSelect = false }
        filters[index].isSelect = true
        onFiltersChanged()
        return filters[index]
    }

    fun getSelectedFilter(): FilterBean {
        // The fallback is a new bean that is not in filters, so changes made to it are never
        // stored.
        return filters.find { it.isSelect } ?: FilterBean(
            0,
            "原图",
            R.drawable.filter_original
        )
    }

    fun getSelectedFilterId(): Int {
        return filters.find { it.isSelect }?.id ?: 0
    }

    fun getSelectedFilterName(): String {
        return filters.find { it.isSelect }?.name ?: "无"
    }

    fun getSelectedFilterIndex(): Int {
        val selectId = getSelectedFilterId()
        // Maps the selected id back to its position, giving 0 when no entry matches.
        return filters.indexOfFirst { it.id == selectId }.coerceAtLeast(0)
    }

    /**
     * Matches on display name. An unknown name changes nothing but still rewrites the store.
     */
    fun setIntensityByName(name: String, intensity: Float) {
        // 更新缓存中的 intensity
        filters.find { it.name == name }?.intensity = intensity
        onFiltersChanged()
    }

    fun getSelectedFilterEffect(): BaseGlFilter {
        return filters.find { it.isSelect }?.let {
            createEffect(it)
        } ?: OriginalFilter()
    }

    fun createEffect(bean: FilterBean): BaseGlFilter {
        // The effect is chosen by id, not by position, so reordering never changes which effect an
        // entry produces. Unknown ids get OriginalFilter.
        return when (bean.id) {
            0 -> OriginalFilter()
            1 -> BlurSaturationFilter(bean.intensity)
            2 -> LevelSmoothFilter(bean.intensity)
            3 -> ClassicFilter(bean.intensity)
            4 -> WhiteBalanceFilter2(bean.intensity)
            5 -> ColorGradeFilter(bean.intensity)
            6 -> WhiteBalanceFilter(bean.intensity)
            7 -> ContrastBoostFilter(bean.intensity)
            8 -> ColorBalanceFilter(bean.intensity)
            else -> OriginalFilter()
        }
    }
}
