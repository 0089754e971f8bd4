package com.norsalor.camera.net.bean

import com.norsalor.camera.watermask.rv.FlowerTextItem

/**
 * @Description:config接口返回的数据
 */
data class ConfigDetailBean(
    val compose: List<ComposeConfigWrapper>,
    val setting: CommonSettingBean,
    val waterGroupList: List<WaterGroupConfigWrapper>,
    val open_vip: ConfigVipBean,
    val flower_text:List<FlowerTextItem>,
    var emojis: EmojiConfig,
    var template_setting: TemplateSettingConfig?
)
