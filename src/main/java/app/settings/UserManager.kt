/*
 * Holds the current user's profile as a UserInfoBean in memory and stores it as Gson JSON in
 * BasePrefs. loadUserInfo, saveUserInfo or clear must run before any getter, because every getter
 * reads the lateinit field directly. logout clears the token, sets the without-login picture flag,
 * and then replaces the profile with blank beans and an empty stored string.
 */
package app.settings

import com.norsalor.camera.net.bean.UserBasicBean
import com.norsalor.camera.net.bean.UserBean
import com.norsalor.camera.net.bean.UserInfoBean
import com.google.gson.Gson
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 用户管理
 */
object UserManager : BasePrefs() {
    private const val keyPrefix = "user_"
    private var userInfoKey = "user__info_bean"
    /**
     * Stays uninitialised until loadUserInfo, saveUserInfo or clear runs, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var userInfo : UserInfoBean
    fun getUserId():String{
        return userInfo.user.id
    }

    fun getUserInfo(): UserInfoBean {
        return userInfo
    }

    fun getNickname(): String{
        return userInfo.user_basic.nickname
    }

    fun getAddress(): String{
        return userInfo.user_basic.addr
    }

    fun getWechat(): String{
        return userInfo.user_basic.wechat
    }

    fun isVip(): Boolean {
        return userInfo.user.is_vip
    }
    fun getVipEndDate(): String{
        val model: SimpleDateFormat = DateFormat.getInstance() as SimpleDateFormat
        // 日期格式化
        model.applyPattern("yyyy-MM-dd")
        // vip_end is multiplied by 1000 to turn seconds into milliseconds. For example, 86400
        // becomes 86400000 ms, one day after the epoch, and is formatted in the default time zone.
        return model.format(Date(userInfo.user.vip_end * 1000L))
    }
    fun getEncMobile():String{
        return userInfo.user.enc_mobile?:""
    }

    fun getSign(): String{
        return userInfo.user_basic.sign
    }

    fun getAvatar(): String{
        return userInfo.user_basic.avatar
    }

    fun hasMobile(): Boolean {
        return !userInfo.user.enc_mobile.isNullOrEmpty()
    }

    /**
     * 退出登录
     */
    fun logout() {
        TokenManager.clear()
        AppConfigStore.setWithoutLoginSavePic(true)
        clear()
    }


    override fun clear(){
        putString(userInfoKey,"");
        userInfo=UserInfoBean(
            user_basic = UserBasicBean(),
            user = UserBean()
        )
    }

    fun saveUserInfo(bean: UserInfoBean){
        userInfo=bean
        userInfo.user.is_sync_weixin = true
        val gson = Gson()
        val json = gson.toJson(userInfo)
        putString(userInfoKey,json);
    }

    fun loadUserInfo(){
        val json = getString(userInfoKey,"");
        // An empty or missing stored string gives blank beans instead of a Gson parse.
        userInfo = if (json.isNullOrEmpty()){
            UserInfoBean(
                user_basic = UserBasicBean(),
                user = UserBean()
            )
        }else{
            val gson = Gson()
            gson.fromJson(json,UserInfoBean::class.java)
        }
    }

}
