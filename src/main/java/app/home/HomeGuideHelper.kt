package app.home

import android.content.Context
import com.norsalor.camera.App
import com.norsalor.camera.home.HomeGuideDialog
import com.norsalor.camera.net.bean.HomeListBean
import app.util.TrackingState
import com.lxj.xpopup.XPopup

/**
 * 新手引导相关逻辑的聚合对象。
 * 负责顶部引导弹窗（HomeGuideDialog）和列表首项动图引导两套引导的展示判断与状态管理。
 */
internal class HomeGuideHelper {

    // 顶部引导弹窗首次显示标记（SharedPreferences 持久化）
    private val keyTopGuideShown = "HomeGuideHelper_key_home_guide_top"

    // 列表首项动图引导首次显示标记（SharedPreferences 持久化）
    private val keyListGuideShown = "HomeGuideHelper_key_home_guide_list"

    // 动图引导图片 URL
    var guideImageUrl = "https://cdn.example/test/%E6%A8%A1%E6%9D%BF/template_guide.gif"

    /**
     * 动图引导：临时保存被替换的原始图片 URL。
     * 非 null 表示当前有动图引导正在显示，此时不再触发第二个动图引导。
     * 恢复原图后置为 null。
     */
    var savedImgUrl: String? = null

    /** 列表首项动图引导的目标 tagId */
    private var pendingTagId: String = ""

    /**
     * 顶部引导弹窗是否需要展示。
     */
    private var topGuideVisible: Boolean = App.sharedPreferences
        .getBoolean(keyTopGuideShown, true)

    /**
     * 列表首项动图引导是否需要展示（topGuide 优先，若 topGuide 处于展示状态则 listGuide 不会立即触发）。
     */
    private var showListGuide: Boolean = !topGuideVisible &&
            App.sharedPreferences.getBoolean(keyListGuideShown, true)

    /**
     * @return true 表示指定 Tag 的首项图片 URL 已被替换为动图 URL
     */
    fun isPendingTag(tagId: String) = savedImgUrl != null && pendingTagId == tagId

    /**
     * This is true only while the list guide is still pending and no GIF swap is active, so at
     * most one item shows the guide.
     */
    val isGuideEligible: Boolean
        get() = showListGuide && savedImgUrl == null

    /**
     * 恢复被替换的原始图片 URL。
     * @param bean 同时将原始 URL 还原到目标 bean，并清空 savedImgUrl / pendingTagId
     */
    fun restoreImgUrl(bean: HomeListBean? = null) {
        // When a bean is passed, savedImgUrl must be non-null, which means it must follow
        // replaceImgUrlWithGuide. Otherwise !! throws.
        bean?.run { imgUrl = savedImgUrl!! }
        savedImgUrl = null
        pendingTagId = ""
    }

    /**
     * 将指定 Tag 的首项图片 URL 替换为动图 URL，并标记引导已展示。
     * @param tagId 目标 Tag ID
     * @param target 对应的首项列表数据
     */
    fun replaceImgUrlWithGuide(tagId: String, target: HomeListBean) {
        // Clearing this in memory and in the stored flag means the list guide fires once across
        // launches.
        pendingTagId = tagId
        showListGuide = false

        // 替换第一项的图片为动图
        savedImgUrl = target.imgUrl
        // The original URL is kept in savedImgUrl first, so restoreImgUrl can put it back.
        target.imgUrl = guideImageUrl

        // 标记引导已完成不再重复显示
        App.sharedPreferences.edit().run {
            putBoolean(keyListGuideShown, false).apply()
        }
    }

    /**
     * 显示顶部引导弹窗。
     */
    fun showGuideDialog(context: Context) {
        // After the first display this flag is false, so later calls do nothing.
        if (!topGuideVisible) return

        TrackingState.trackEvent(context, "guidePage_open_view")

        XPopup.Builder(context)
            .hasShadowBg(false)
            .dismissOnTouchOutside(true)
            .asCustom(HomeGuideDialog(context))
            .show()

        // 标记已展示，不再重复展示
        topGuideVisible = false
        // Because showListGuide is computed at construction from this flag, the list guide can
        // only appear from a later launch.
        App.sharedPreferences.edit().run {
            putBoolean(keyTopGuideShown, false).apply()
        }
    }
}
