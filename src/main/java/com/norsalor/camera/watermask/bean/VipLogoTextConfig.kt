/*
 * Keeps the settings of one editable text element: its content, size, color, font, side images,
 * padding and paste orientation. editName picks which VipLogoConfig entry the text belongs to.
 * getLastUseContent reads that entry and saveLastUse writes content back to it, for the same three
 * labels.
 */
package com.norsalor.camera.watermask.bean

import androidx.annotation.Keep
import app.settings.VipLogoConfig
import com.google.gson.Gson
import java.io.Serializable

@Keep
data class VipLogoTextConfig(
    var editName:String = "店铺名称",
    var content:String,
    var textSize:Float,
    var maxLength:Int = 10,
    var textColor:String = "#FFFFFF",
    var font:String? = null,
    var imgLeft: Any? = null,
    var imgRight: Any? = null,
    var paddingLeft:Int = 0,
    var paddingTop:Int = 0,
    var paddingRight:Int = 0,
    var paddingBottom:Int = 0,
    var pasteOrientation:Int = 0,
):Serializable {

    /**
     * Copies by writing this object to JSON and parsing it back. imgLeft and imgRight are typed
     * Any, so Gson rebuilds them as generic JSON values, not as their original classes.
     */
    fun deepCopy(): VipLogoTextConfig {
        val gson  = Gson()
        val json = gson.toJson(this)
        return gson.fromJson(json, VipLogoTextConfig::class.java)
    }

    /**获取上次使用的文本*/
    fun getLastUseContent():String{
        // Any editName other than the three labels returns an empty string.
        return when(editName){
            "店铺名称" -> VipLogoConfig.getShopName()
            "店铺描述" -> VipLogoConfig.getDes()
            "我的位置" -> VipLogoConfig.getAddress()
            else -> ""
        }
    }

    /**缓存上次使用的文本*/
    fun saveLastUse(){
        // Other labels store nothing, which matches the empty string getLastUseContent returns for
        // them.
        when(editName){
            "店铺名称" -> VipLogoConfig.setShopName(content)
            "店铺描述" -> VipLogoConfig.setDes(content)
            "我的位置" -> VipLogoConfig.setAddress(content)
        }
    }
}
