/*
 * Tracks the camera's watermark state: the last used water group, the list of known groups, the
 * selected waters, a ratio and the VIP logo. applyWaterGroup is the main write path. It records
 * the group as last used, saves it through SqlHelp, and reorders or replaces it in the in-memory
 * group list. updateWater and removeWater edit the last used group and pass it back through that
 * path. loadState restores the group list from SqlHelp, and the last group and logo from BasePrefs
 * JSON. Apart from forceFixed, the state is held in plain fields with no synchronisation.
 */
package app.settings

import app.db.SqlHelp
import com.norsalor.camera.database.Water
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.bean.WaterQrCodeBean
import com.norsalor.camera.watermask.bean.WaterShopBean
import com.norsalor.camera.watermask.bean.WaterShopInfo
import com.norsalor.camera.watermask.bean.WaterVipLogoBean
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import org.json.JSONObject

/**
 * 水印管理
 */
object WaterManager: BasePrefs() {
    private const val keyLastWater = "last_use_key_use_water_group"
    private const val keyVipLogo = "key_last_use_vip_logo"

    private var lastUsedWaterGroup: WaterGroup? = null
    private var vipLogoBean: WaterVipLogoBean? = null

    /**
     * Selected waters in insertion order. getListWatermark hands out this same list, so changes
     * made by callers show up here.
     */
    private var selectedWaters = arrayListOf<Water>()
    private var lastWaterUuid: String? = null
    private var ratio: Int = 0
    private var waterGroups: MutableList<WaterGroup>? = null

    /**
     * Marked volatile so that a value set on one thread is seen by isFixedOverride on another.
     */
    @Volatile
    private var forceFixed: Boolean = false

    fun setForceFixed(value: Boolean) {
        forceFixed = value
    }


    fun isFixedOverride(): Boolean{
        // True when fixed mode is forced or the last used group is marked fixed. A null group
        // counts as not fixed.
        return forceFixed == true || lastUsedWaterGroup?.isFixed == true
    }

    fun isOnlySupport34Mode(): Boolean{
        return lastUsedWaterGroup?.isOnlySupport34 == true;
    }

    fun saveVipLogo(bean: WaterVipLogoBean){
        vipLogoBean = bean
        putString(keyVipLogo, Gson().toJson(bean))
    }

    fun updateWater(water: Water){
        val group = lastUsedWaterGroup ?: return
        // The lookup uses equals, so the new water must equal its old entry. If no entry matches,
        // nothing changes.
        val index = group.waters.indexOf(water)
        if(index == -1){
            return
        }
        Logger.d("asdasdasd: updateWater $water $index")
        group.waters[index] = water
        applyWaterGroup(group)
        if(selectedWaters.contains(water)){
            selectedWaters[selectedWaters.indexOf(water)] = water
        }
    }

    fun applyWaterGroup(waterGroup: WaterGroup, isLike: Boolean = true, isDiy: Boolean = true){
        saveLastUsedGroup(waterGroup)
        // Groups that support adding and carry a poster background only become the last used
        // group. They are not written to SqlHelp and not added to waterGroups.
        if(waterGroup.supportAdd &&  !waterGroup.posterBg.isNullOrEmpty()){
            return
        }
        SqlHelp.saveWaterGroup(waterGroup)
        val waterGroups = this.waterGroups
        if(waterGroups == null){
            val newGroups = mutableListOf<WaterGroup>()
            // The loop runs once, so the new list holds just this group.
            for(it in 0 until 1) {
                newGroups.add(waterGroup)
            }
            this.waterGroups = newGroups
            return
        }
        // An empty list takes a non-addable group at its end. An addable group falls through to
        // the lookup below.
        if(waterGroups.isEmpty() && !waterGroup.supportAdd){
            waterGroups.add(waterGroup)
            return
        }
        var isExist = false
        // With isLike, a match is moved to the front, so applying B to [A,B,C] gives [B,A,C].
        // Otherwise the match is replaced in place.
        if(isLike){
            for(group in waterGroups){
                if(group.id == waterGroup.id){
                    waterGroups.remove(group)
                    waterGroups.add(0, waterGroup)
                    isExist = true
                    break
                }
            }
            // A group that is not yet listed is inserted only when isDiy is true, and always at
            // the front.
            if(!isExist && isDiy){
                waterGroups.add(0, waterGroup)
            }
        }else{
            for(i in waterGroups.indices){
                val group = waterGroups[i]
                if(group.id == waterGroup.id){
                    waterGroups[i] = waterGroup
                    isExist = true
                    break
                }
            }
            if(!isExist && isDiy){
                waterGroups.add(0, waterGroup)
            }
        }
    }


    fun setLastUsedWaterGroup(it: WaterGroup?) {
        this.lastUsedWaterGroup = it
    }

    fun saveLastUsedGroup(waterGroup: WaterGroup?) {
        lastUsedWaterGroup = waterGroup
        // Only groups without a poster background are stored. A null group is written as the JSON
        // text null, which loadState reads back as null.
        if(lastUsedWaterGroup?.posterBg.isNullOrEmpty()) {
            putString(keyLastWater, Gson().toJson(lastUsedWaterGroup))
        }
    }


    fun removeWater(water: Water) {
        lastUsedWaterGroup?.let { group ->
            group.waters.remove(water)
            Logger.d("asdasdasd: remove $water")
            applyWaterGroup(group)
            if(selectedWaters.contains(water)) {
                selectedWaters.remove(water)
            }
        }
    }

    /**
     * 设置比例
     */
    fun setRatio(value: Int){
        ratio=value
    }

    fun createVipGroup(water: Water): WaterGroup {
        // Changes the passed water so it belongs to group 1003 with id 3 before adding it.
        val groupVip = WaterGroup(1003, "专属贴纸", supportAdd = true, thumbImg = "groupmore")
        water.groupId=1003
        water.id=3
        groupVip.waters.add(water)
        return groupVip
    }

    fun createQrCodeGroup(): WaterGroup{
        val groupText = WaterGroup(1002, "加二维码", false, false, false, supportAdd = true, thumbImg = "group1002")
        val textBg = WaterQrCodeBean(101, 1002)
        textBg.type=1
        textBg.content = ""
        textBg.headImgPath = ""
        groupText.waters.add(textBg.toWater())
        return groupText
    }

    fun createTextGroup(): WaterGroup {
        val groupText = WaterGroup(1001, "一键加字", false, false, false, supportAdd = true, thumbImg = "group1001")
        val textBg = WaterFlowerTextBean(100, 1001)
        textBg.type=1
        textBg.content = "点击编辑文字"
        groupText.waters.add(textBg.toWater())
        return groupText
    }

    fun createLogoGroup(): WaterGroup {
        val groupLogo = WaterGroup(0, "专属logo", false, false, false, supportAdd = true, thumbImg = "groupmore")
        // Falls back to the first entry of VipLogoConfig.getVipLogos when no logo was saved.
        groupLogo.waters.add(vipLogoBean?.toWater() ?: VipLogoConfig.getVipLogos()[0].toWater())
        return groupLogo
    }

    fun createShopGroup(): WaterGroup {
        val groupShop = WaterGroup(0, "今日大卖", false, true, false, thumbImg = "group0")
        val shopBean = WaterShopBean(0, 0)
        shopBean.shopInfo = arrayListOf(
            WaterShopInfo(
                "纯棉镂空绣花连衣裙",
                "99", "209"
            ),
        )
        groupShop.waters.add(shopBean.toWater())
        val textBg = WaterFlowerTextBean(100, 0)
        textBg.type = 1
        textBg.content = "即将售罄 仅剩3件"
        groupShop.waters.add(textBg.toWater())
        return groupShop
    }

    fun getLastUsedGroupJson(): String{
        return if(lastUsedWaterGroup == null) "" else Gson().toJson(lastUsedWaterGroup)
    }

    fun addWaters(waters: List<Water>, isHasUuid: Boolean = true) {
        for(water in waters){
            // Waters already selected (by equals) are skipped. With isHasUuid, lastWaterUuid ends
            // as the UUID of the last newly added water.
            if(!selectedWaters.contains(water)){
                selectedWaters.add(water)
                if(isHasUuid) {
                    lastWaterUuid = water.UUID
                }
            }
        }
    }

    fun setLastWaterUuid(uuid: String?) {
        this.lastWaterUuid = uuid
    }

    fun getWaterGroups(): MutableList<WaterGroup>? {
        return waterGroups
    }


    fun getLastUsedWaterGroup(): WaterGroup? {
        return lastUsedWaterGroup
    }

    fun getLastWaterUuid(): String? {
        return lastWaterUuid
    }

    fun getRatio(): Int {
        return ratio
    }

    fun isFixedRatio(): Boolean {
       return true == lastUsedWaterGroup?.hasFixedRatio()
    }

    fun getListWatermark(): ArrayList<Water> {
        return selectedWaters
    }

    fun getWaterUrl(): String{
        var waterUrl = ""
        lastUsedWaterGroup?.let { group ->
            for(water in group.waters){
                // Only the first water with id 200 is read. If its waterInfo is not JSON or has no
                // url, the result stays empty.
                if(water.id.toInt() == 200){
                    try {
                        waterUrl = JSONObject(water.waterInfo).get("url").toString()
                    }catch (e: Exception){

                    }
                    break
                }
            }
        }
        return waterUrl
    }

    fun getOneRatio(): Int {
        return lastUsedWaterGroup?.oneRatioSupport ?: 0
    }

    fun containsWater102(): Boolean {
        // containWaterId gives -1 when the water is absent, and a null group also maps to -1, so
        // both cases report false.
        return (lastUsedWaterGroup?.containWaterId(102) ?: -1) != -1
    }

    /**
     * @return 是否开启VIP水印权限
     */
    fun isVipFeatureEnabled(): Boolean {
        // The VIP logo feature needs both a VIP user and CameraSettings.isShowLogo.
        if (! UserManager.isVip()) {
            return false
        }
        return CameraSettings.isShowLogo
    }

    /**
     * 仅在开启VIP水印权限时返回 logo，未保存过时取第一个
     */
    fun getVipLogo(): WaterVipLogoBean? {
        if (!isVipFeatureEnabled()) {
            return null
        }
        return vipLogoBean ?: VipLogoConfig.getVipLogos()[0]
    }

    /**
     * @return 是否允许 vip 水印
     */
    fun isVipAllowed(): Boolean {
        // Allowed when there is no last group, when the group's isVip is not true, or when the
        // user is VIP.
        return lastUsedWaterGroup?.isVip != true || UserManager.isVip()
    }

    fun clearSelection() {
        selectedWaters.clear()
        lastWaterUuid = null
    }

    fun loadState() {
        waterGroups = SqlHelp.loadWaterGroups()
        // The stored default "null" makes Gson return null for the group when nothing was saved.
        lastUsedWaterGroup = Gson().fromJson(
            getString(
                keyLastWater, "null"
            ), WaterGroup::class.java
        )

       vipLogoBean = Gson().fromJson(
            getString(
                keyVipLogo, "null"
            ), WaterVipLogoBean::class.java
        )
    }

}
