package com.norsalor.camera.net.bean

/**
 * app中的一些配置
 *
 * @property get_more_image 获取更多模板图片
 * @property is_vip_show_help true：vip显示帮助，false：一直显示帮助
 */
data class TemplateSettingConfig(
    var get_more_image: String?,
    var main_colors: List<ColorPalettes>,
    val filters_sort: List<Int>,
    val is_vip_show_help: Boolean = false
)
