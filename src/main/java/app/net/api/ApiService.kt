package app.net.api

import com.norsalor.camera.net.bean.AlbumGuideConfigBaseResponse
import com.norsalor.camera.net.bean.AlbumListResponseBean
import com.norsalor.camera.net.bean.AlbumTimeResponseBean
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.BgMusicResponseBean
import com.norsalor.camera.net.bean.ConfigBaseResponseBean
import com.norsalor.camera.net.bean.FileResponseBaseBean
import com.norsalor.camera.net.bean.HomeBannerBaseResponse
import com.norsalor.camera.net.bean.HomeListBaseResponse
import com.norsalor.camera.net.bean.HomeSeriesResponse
import com.norsalor.camera.net.bean.HomeTypeBeanResponse
import com.norsalor.camera.net.bean.HomeTypeBeanResponseV25
import com.norsalor.camera.net.bean.PhoneBindBean
import com.norsalor.camera.net.bean.PosterBeanResponse
import com.norsalor.camera.net.bean.PrivatePhotosBean
import com.norsalor.camera.net.bean.ShootPageIconResponse
import com.norsalor.camera.net.bean.StickerBaseResponse
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.net.bean.UserBasicBean
import com.norsalor.camera.net.bean.UserInfoResponse
import com.norsalor.camera.utils.AppsInfo
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit service of the app's API, relative to setting.api_host. Every answer is
 * {code, msg, data}; code 0 is success, 400 asks for a new login.
 */
@JvmSuppressWildcards
interface ApiService {

    // ---- app ----

    @GET("config")
    fun getConfig(): Call<ConfigBaseResponseBean>

    /** data is the update description handed to the updater as JSON text. */
    @GET("app/update")
    fun checkUpdate(@Query("version") version: String): Call<BaseResponseBean>

    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>

    @POST("stat/first_open")
    fun reportFirstOpen(): Call<BaseResponseBean>

    /** body: {"content": text} */
    @POST("content")
    fun postContent(@Body body: Map<String, String>): Call<BaseResponseBean>

    /** body: {"text": text} */
    @POST("feedback")
    fun submitFeedback(@Body body: Map<String, String>): Call<BaseResponseBean>

    /** The "domain: upload" header sends this to setting.upload_host (HeaderInterceptor). */
    @Multipart
    @Headers("domain: upload")
    @POST("upload/file")
    fun uploadFile(@Part file: MultipartBody.Part): Call<FileResponseBaseBean>

    // ---- login and user ----

    /** body: the WeChat authorisation map; data: {"token", "has_mobile"} */
    @POST("login/wechat")
    fun wechatLogin(@Body body: Map<String, String>): Call<BaseResponseBean>

    @GET("user/info")
    fun getUserInfo(): Call<UserInfoResponse>

    @PUT("user/info")
    fun updateUserInfo(@Body bean: UserBasicBean): Call<UserInfoResponse>

    /** body: {"mobile": number} */
    @POST("user/sms_code")
    fun sendSmsCode(@Body body: Map<String, String>): Call<BaseResponseBean>

    @POST("user/mobile")
    fun bindMobile(@Body bean: PhoneBindBean): Call<BaseResponseBean>

    @POST("user/cancel/sms_code")
    fun sendCancelVerifyCode(): Call<BaseResponseBean>

    /** body: {"sms_code": code} */
    @POST("user/cancel")
    fun cancelUser(@Body body: Map<String, String>): Call<BaseResponseBean>

    /** data: {"path": url of the shop's QR code image} */
    @GET("user/qrcode")
    fun getQrCode(): Call<BaseResponseBean>

    @POST("user/apps")
    fun uploadAppList(@Body info: AppsInfo): Call<BaseResponseBean>

    // ---- home and templates ----

    @GET("home/shoot_icon")
    fun getShootPageIcon(): Call<ShootPageIconResponse>

    @GET("home/banner")
    fun getBanner(): Call<HomeBannerBaseResponse>

    /** Tags of one category, grouped. */
    @GET("home/tag_groups")
    fun getHomeTags(@Query("category") category: Int): Call<HomeTypeBeanResponseV25>

    /** Tags of one category. */
    @GET("home/tags")
    fun getHomeTypes(@Query("category") category: Int): Call<HomeTypeBeanResponse>

    /** Templates of a tag; page 1 sends the tag id as last_id. */
    @GET("home/list")
    fun getHomeList(
        @Query("last_id") lastId: String?,
        @Query("page") page: Int,
        @Query("type") type: Int
    ): Call<HomeListBaseResponse>

    @GET("home/collection")
    fun getCollectionList(@Query("page") page: Int): Call<HomeListBaseResponse>

    @GET("home/series")
    fun getHomeSeries(@Query("id") id: String?): Call<HomeSeriesResponse>

    @GET("poster/{id}")
    fun getPosterTemplate(@Path("id") templateId: String): Call<PosterBeanResponse>

    /** body: {"template_id": id} */
    @POST("favorite")
    fun addFavoriteTemplate(@Body body: Map<String, String>): Call<BaseResponseBean>

    @DELETE("favorite/{template_id}")
    fun removeFavoriteTemplate(@Path("template_id") templateId: String): Call<BaseResponseBean>

    @GET("sticker/types")
    fun getTypes(): Call<HomeTypeBeanResponse>

    @GET("sticker/list")
    fun getStickers(@Query("tag_id") tagId: String): Call<StickerBaseResponse>

    @GET("music/list")
    fun getBgMusicList(): Call<BgMusicResponseBean>

    // ---- album ----

    @GET("album/guide")
    fun getAlbumGuide(): Call<AlbumGuideConfigBaseResponse>

    /** size items before before_id (none: from the newest); ftype "video" or none for all. */
    @GET("album/pictures")
    fun getAlbumList(
        @Query("size") size: Int,
        @Query("ftype") ftype: String?,
        @Query("before_id") beforeId: Long?,
        @Query("direction") direction: String
    ): Call<AlbumListResponseBean?>

    @GET("album/pictures/search")
    fun searchAlbumList(
        @Query("size") size: Int,
        @Query("ftype") ftype: String?,
        @Query("before_id") beforeId: Long?,
        @Query("direction") direction: String,
        @Query("keyword") keyword: String
    ): Call<AlbumListResponseBean?>

    /** Pictures grouped by day; cur is the cursor of the next page. */
    @GET("album/timeline")
    fun getAlbumTimeList(
        @Query("size") size: Int,
        @Query("ftype") ftype: String?,
        @Query("cur") cur: Long?
    ): Call<AlbumTimeResponseBean>

    @GET("album/timeline/search")
    fun searchAlbumTimeList(
        @Query("size") size: Int,
        @Query("ftype") ftype: String?,
        @Query("cur") cur: Long?,
        @Query("keyword") keyword: String
    ): Call<AlbumTimeResponseBean>

    /** Creates an album entry; data: {"id"} */
    @POST("album/pictures")
    fun uploadToAlbum(@Body bean: Upload2AlbumBean): Call<BaseResponseBean>

    /** Fills an entry made by uploadToAlbum with its uploaded file. */
    @PUT("album/pictures/{id}")
    fun updateAlbumPicture(@Path("id") id: Long, @Body bean: Upload2AlbumBean): Call<BaseResponseBean>

    /** body: {"private": flag} */
    @PUT("album/pictures/{id}/flags")
    fun updatePictureFlags(@Path("id") id: Long, @Body flags: Map<String, Boolean>): Call<BaseResponseBean>

    @DELETE("album/pictures/{id}")
    fun deleteAlbumPicture(@Path("id") id: Long): Call<BaseResponseBean>

    /** body: {"picture_ids": [ids]} */
    @POST("album/pictures/delete")
    fun deletePictures(@Body body: Map<String, List<Long>>): Call<BaseResponseBean>

    @POST("album/pictures/private")
    fun updatePrivate(@Body bean: PrivatePhotosBean): Call<BaseResponseBean>
}
