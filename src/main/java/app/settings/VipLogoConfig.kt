/*
 * Keeps the shop name, address and shop description for member logo watermarks in preferences
 * under three prefixed keys, and builds the fixed list of logo templates offered to the user. The
 * keys are filled in by the init block when the object is first used, so every setter and getter
 * reads and writes the same entries. getVipLogos does not read those stored values. It takes the
 * shop name and address from UserManager, falls back to fixed sample text when either is empty,
 * and builds a new list on each call.
 */
package app.settings

import com.norsalor.camera.watermask.bean.VipLogoTextConfig
import com.norsalor.camera.watermask.bean.WaterVipLogoBean

/**
 * 会员 Logo 水印配置，店铺名称、地址、描述保存在偏好设置中
 */
object VipLogoConfig : BasePrefs() {

    /**
     * Shared prefix of every key below; each key adds its own underscore, so the shop name key
     * becomes vip_logo_sp__shop_name with two underscores in the middle.
     */
    const val spPrefix = "vip_logo_sp_"
    /**
     * Declared as var and set in init; giving a key a new value points its getter and setter at a
     * different entry and leaves the text stored under the old key unreachable.
     */
    var shopNameKey = "" // 店铺名称
    var addressKey = "" // 地址
    var desKey = "" // 店铺描述

    init {
        shopNameKey = "${spPrefix}_shop_name"
        addressKey = "${spPrefix}_address"
        desKey = "${spPrefix}_des"
    }

    fun setShopName(shopName: String) {
        putString(shopNameKey, shopName)
    }

    /**
     * Returns an empty string when nothing has been stored yet; getAddress and getDes behave the
     * same way.
     */
    fun getShopName() = getString(shopNameKey, "")

    fun setAddress(address: String) {
        putString(addressKey, address)
    }

    fun getAddress() = getString(addressKey, "")

    fun setDes(des: String) {
        putString(desKey, des)
    }

    fun getDes() = getString(desKey, "")

    /**
     * Builds eight templates in a fixed order. Each index matches the template's position in the
     * list, not the number in its variable name, so vipLogoBean8 sits at index 3. Text blocks
     * whose content is shopName or address show the user's current value, while the description
     * blocks carry fixed sample text.
     */
    fun getVipLogos(): MutableList<WaterVipLogoBean> {
        val vipLogos = ArrayList<WaterVipLogoBean>()
        // A blank nickname becomes the sample shop name, so templates never show an empty name
        // field; the address below follows the same rule.
        var shopName = UserManager.getNickname()
        if (shopName.isEmpty()) {
            shopName = "示例店铺"
        }
        var address = UserManager.getAddress()
        if (address.isEmpty()) {
            address = "我在这里"
        }

        val vipLogoBean1 = WaterVipLogoBean(102L, 0L)
        vipLogoBean1.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/temp/2_thumb.png"
        vipLogoBean1.imgTop = "https://images.example/test/%E6%A8%A1%E6%9D%BF/temp/2.png"
        vipLogoBean1.textConfig1 = VipLogoTextConfig(
            editName = "店铺名称",
            content = shopName,
            textSize = 10F,
            paddingTop = 10,
            textColor = "#FFFFFF",
            font = "fonts/xiao_wei.otf"
        )
        vipLogoBean1.marginBottom = 3
        vipLogoBean1.index = 0
        vipLogos.add(vipLogoBean1)

        val vipLogoBean2 = WaterVipLogoBean(102L, 0L)
        vipLogoBean2.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/suolue1.png"
        vipLogoBean2.imgTop = "https://images.example/test/%E6%A8%A1%E6%9D%BF/temp/logo1.png"
        vipLogoBean2.textConfig1 = VipLogoTextConfig(
            editName = "店铺描述",
            content = "5年精品女装店",
            textSize = 7F,
            paddingTop = 15,
            textColor = "#FFFFFF"
        )
        vipLogoBean2.index = 1
        vipLogos.add(vipLogoBean2)

        val vipLogoBean3 = WaterVipLogoBean(102L, 0L)
        vipLogoBean3.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/temp/3_thumb.png"
        vipLogoBean3.imgTop = "https://images.example/test/%E6%A8%A1%E6%9D%BF/temp/3.png"
        vipLogoBean3.textConfig1 = VipLogoTextConfig(
            editName = "店铺名称",
            content = shopName,
            textSize = 11F,
            paddingTop = 10,
            textColor = "#FFFFFF"
        )
        // A second editable text line; templates that set textConfig2 give the user two fields,
        // here a name above a fixed description.
        vipLogoBean3.textConfig2 = VipLogoTextConfig(
            editName = "店铺描述",
            content = "ifashion风格店铺",
            textSize = 5F,
            paddingTop = 15,
            textColor = "#FFFFFF",
            font = "fonts/Alibaba_PuHuiTi_Medium.otf"
        )
        vipLogoBean3.index = 2
        vipLogos.add(vipLogoBean3)

        // This template sets no imgTop; its artwork comes only from the imgLeft and imgRight
        // images inside the text block.
        val vipLogoBean8 = WaterVipLogoBean(102L, 0L)
        vipLogoBean8.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/suolue7.png"
        vipLogoBean8.textConfig1 = VipLogoTextConfig(
            editName = "店铺名称",
            content = shopName,
            textSize = 12F,
            font = "fonts/xiao_wei.otf",
            imgLeft = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut2.png",
            imgRight = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut1.png",
            pasteOrientation = 4,
            paddingLeft = 4
        )
        vipLogoBean8.index = 3
        vipLogos.add(vipLogoBean8)

        val vipLogoBean9 = WaterVipLogoBean(102L, 0L)
        vipLogoBean9.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/suolue3.png"
        vipLogoBean9.textConfig1 = VipLogoTextConfig(
            editName = "店铺名称",
            content = shopName,
            textSize = 12F,
            imgLeft = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut4.png",
            imgRight = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut3_1.png",
            pasteOrientation = 2
        )
        vipLogoBean9.index = 4
        vipLogos.add(vipLogoBean9)

        val vipLogoBean4 = WaterVipLogoBean(102L, 0L)
        vipLogoBean4.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/suolue2.png"
        vipLogoBean4.imgTop = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut5.png"
        vipLogoBean4.textConfig1 = VipLogoTextConfig(
            editName = "店铺名称",
            content = shopName,
            textSize = 10F,
            font = "fonts/ZhanKuKuaiLeTi2016XiuDingBan-1.ttf"
        )
        vipLogoBean4.marginBottom = 3
        vipLogoBean4.index = 5
        vipLogos.add(vipLogoBean4)

        val vipLogoBean7 = WaterVipLogoBean(102L, 0L)
        vipLogoBean7.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/suolue6.png"
        vipLogoBean7.textConfig1 = VipLogoTextConfig(
            editName = "店铺名称",
            content = shopName,
            textSize = 11F,
            font = "fonts/Alibaba_PuHuiTi_Bold.otf",
            imgLeft = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut6.png",
            paddingLeft = 6
        )
        // Uses the same cut9 left image and padding of 6 as the single-line address template at
        // index 7, so changing only one of them makes the two templates differ.
        vipLogoBean7.textConfig2 = VipLogoTextConfig(
            editName = "我的位置",
            content = address,
            textSize = 10F,
            paddingTop = 15,
            imgLeft = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut9.png",
            paddingLeft = 6
        )
        vipLogoBean7.index = 6
        vipLogos.add(vipLogoBean7)

        val vipLogoBean6 = WaterVipLogoBean(102L, 0L)
        vipLogoBean6.thumb = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/suolue5.png"
        vipLogoBean6.imgTop = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut8_1.png"
        vipLogoBean6.textConfig1 = VipLogoTextConfig(
            editName = "我的位置",
            content = address,
            textSize = 10F,
            paddingTop = 15,
            imgLeft = "https://images.example/test/%E6%A8%A1%E6%9D%BF/vip/cut9.png",
            paddingLeft = 6
        )
        vipLogoBean6.index = 7
        vipLogos.add(vipLogoBean6)

        return vipLogos
    }

}
